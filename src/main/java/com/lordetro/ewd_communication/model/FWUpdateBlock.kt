/*
 * Wraps a byte array with a mutable FWUpdatePacket list; equality and hashing use only the content
 * of the bytes.
 */
package com.lordetro.ewd_communication.model

data class FWUpdateBlock(
    val data: ByteArray) {
    /**
     * Ignored by equals and hashCode, so it may differ between equal blocks.
     */
    val listFWUpdatePackets = arrayListOf<FWUpdatePacket>()

    // Arrays are compared by content
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as FWUpdateBlock

        if (!data.contentEquals(other.data)) return false

        return true
    }

    override fun hashCode(): Int {
        return data.contentHashCode()
    }
}
