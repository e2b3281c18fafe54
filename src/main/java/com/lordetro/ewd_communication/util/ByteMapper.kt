package com.lordetro.ewd_communication.util

import android.util.Log

/**
 * An util class providing methods to convert bytes to various data types.
 */
class ByteMapper {
    companion object {
        private val TAG = ByteMapper::class.simpleName

        enum class ByteOrder {LITTLE_ENDIAN, BIG_ENDIAN}

        /**
         * Copies a segment from a [ByteArray]
         *
         * @param data the [ByteArray] to copy from
         * @param start the first [Byte] of the segment
         * @param length the number of [Byte]s to copy, defaults to 1
         *
         * @return a [ByteArray] containing the segment if [start] and [length] are valid, otherwise null
         */
        fun copySlice(data: ByteArray?, start: Int, length: Int = 1): ByteArray? {
            return data?.let {
                try {
                    // An out-of-range start or length is logged and yields null instead of
                    // throwing.
                    it.copyOfRange(start, start+length)
                } catch(e: Exception) {
                    Log.e(TAG,e.message ?: "")
                    null
                }
            }
        }

        /**
         * Converts an [ByteArray] to a [String]
         *
         * @return a [String]
         */
        fun bytesToString(bytes: ByteArray?): String? {
            return bytes?.toString(Charsets.UTF_8)
        }

        /**
         * Converts a [Byte] to a [Boolean]
         *
         * @return true if the [Byte] is not zero, otherwise false
         */
        fun byteToBoolean(b: Byte?): Boolean? {
            // Any non-zero byte counts as true, not only 1.
            return b?.let { return it.toInt() != 0 }
        }

        /**
         * Maps a [ByteArray] to an [Array] of [Int]
         *
         * @param bytes the byte array that should be converted
         * @param bytePerInt the number of bytes used to represent an int in the byte array
         * @param byteOrder the byte order used to represent an int in the byte array
         *
         * @return an [Array] of integers
         */
        fun bytesToIntArray(bytes: ByteArray?, bytePerInt: Int = 4, byteOrder: ByteOrder = ByteOrder.LITTLE_ENDIAN): Array<Int> {
            val arrayList = ArrayList<Int?>()
            // A trailing group shorter than bytePerInt makes bytesToInt read past the array and
            // throw. A null array gives an empty result.
            for (i in 0 until (bytes?.size ?: 0) step bytePerInt) {
                arrayList.add(bytesToInt(bytes, i, bytePerInt, byteOrder))
            }
            val array = arrayOfNulls<Int>(arrayList.size)
            // bytesToInt only returns null for a null array, and then the loop never runs, so
            // every stored element is non-null.
            @Suppress("UNCHECKED_CAST")
            return arrayList.toArray(array) as Array<Int>
        }

        /**
         * Converts a [Byte] to a bitfield represented as a [BooleanArray]
         *
         * @return a [BooleanArray] if [b] is not null, otherwise null
         */
        fun bitfieldToBooleanArray(b: Byte?): BooleanArray? {
            b?.let {
                // Index 0 is the least significant bit, e.g. 0x05 gives true at indices 0 and 2.
                return BooleanArray(8) { i -> b.toInt() and (1 shl i) != 0 }
            }
            return null
        }

        /**
         * Converts a [ByteArray] segment to an integer.
         */
        fun bytesToInt(from: ByteArray?, index: Int, length: Int = 4, byteOrder: ByteOrder = ByteOrder.LITTLE_ENDIAN): Int? {
            if (from == null) {
                return null
            }
            var value = 0
            if (byteOrder == ByteOrder.LITTLE_ENDIAN) {
                for (i in 0 until length) {
                    // Masking with 0xFF stops a negative byte from sign-extending over the higher
                    // bits, e.g. [0x02, 0x01] gives 0x0102 = 258. With length above 4 the shifts
                    // pass 32 bits and wrap.
                    value = value or ((from[index + i].toInt() and 0xFF) shl (8 * i))
                }
            } else {
                for (i in 0 until length) {
                    // Big-endian puts the first byte highest, e.g. [0x01, 0x02] with length 2
                    // gives 0x0102 = 258.
                    value = value or ((from[index + i].toInt() and 0xFF) shl (8 * (length - 1 - i)))
                }
            }
            return value
        }

        /**
         * Converts a [ByteArray] segment to a signed integer.
         */
        fun signedBytesToInt(from: ByteArray?, index: Int, length: Int = 4, byteOrder: ByteOrder = ByteOrder.LITTLE_ENDIAN): Int? {
            if (from == null) {
                return null
            }

            // Only the most significant byte keeps its sign; the others are taken unsigned.
            var value = 0
            if (byteOrder == ByteOrder.LITTLE_ENDIAN) {
                for (i in 0 until length) {
                    // The last little-endian byte is the most significant, so it is sign-extended;
                    // e.g. [0xFF, 0xFF] with length 2 gives -1, not 65535.
                    val byte = if (i == length - 1) from[index + i].toInt() else from[index + i].toInt() and 0xFF
                    value = value or (byte shl (8 * i))
                }
            } else {
                for (i in 0 until length) {
                    // In big-endian order the first byte is the most significant, so it alone
                    // keeps its sign.
                    val byte = if (i == 0) from[index + i].toInt() else from[index + i].toInt() and 0xFF
                    value = value or (byte shl (8 * (length - 1 - i)))
                }
            }
            return value
        }

        /**
         * Splits [b] into two parts. The amount of [b] to end up in each part is defined by [splitIndex].
         */
        fun splitByte(b: Byte, splitIndex: Int): List<Int> {
            // The byte is read unsigned, so both parts are non-negative; e.g. 0x5A split at 4 gives
            // [5, 10].
            return listOf((b.toInt() and 0xFF) shr splitIndex, b.toInt() and ((1 shl splitIndex) - 1))
        }
    }
}
