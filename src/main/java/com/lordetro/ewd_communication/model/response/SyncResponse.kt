package com.lordetro.ewd_communication.model.response

/**
 * Sync states; an expected response lists every state it accepts, so two responses are equal when
 * they share a state.
 */
class SyncResponse {
    val syncStates: MutableList<Int> = mutableListOf()

    override fun equals(other: Any?): Boolean = other is SyncResponse && syncStates.any { it in other.syncStates }

    /**
     * Constant, because "shares a state" equality is not transitive, and no hash built from
     * content could agree with it.
     */
    override fun hashCode(): Int = 0

    override fun toString(): String = "SyncResponse($syncStates)"
}
