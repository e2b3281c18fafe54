/*
 * Decodes raw byte buffers into strings, booleans, bit flags and integers of a chosen width and
 * byte order, using stateless companion functions. Null input gives null, except in
 * bytesToIntArray, which returns an empty array.
 */
package de.zenririo.sennheiser.winapp.bleplugin.util

import android.util.Log

@Suppress("MemberVisibilityCanBePrivate")
class ByteMapper {
    companion object {
        enum class ByteOrder {
            LITTLE_ENDIAN,
            BIG_ENDIAN,
        }

        private val TAG = ByteMapper::class.simpleName

        /**
         * Returns null instead of throwing when data is null or the range falls outside the array.
         * The exception is only logged.
         */
        fun copySlice(data: ByteArray?, start: Int, length: Int = 1): ByteArray? {
            var arr: ByteArray? = null
            if (data != null) {
                try {
                    arr = data.copyOfRange(start, start+length)
                } catch (e: Exception) {
                    Log.e(TAG, e.message ?: "")
                }
            }
            return arr
        }

        fun bytesToString(bytes: ByteArray?) : String?  {
            if (bytes != null) {
                // Decodes with the platform default charset.
                return String(bytes)
            }
            return null;
        }

        fun byteToBoolean(b: Byte?) : Boolean? {
            if (b != null) {
                return b != 0.toByte()
            }
            return null
        }

        fun bytesToIntArray(bytes: ByteArray?, bytePerInt: Int = 4, byteOrder: ByteOrder = ByteOrder.LITTLE_ENDIAN): Array<Int?> {
           val len = bytes?.size ?: 0

            // Each element starts bytePerInt bytes after the previous one, so 8 bytes with width 4
            // give two ints.
            return (0 until len step bytePerInt).map {
                bytesToInt(bytes, it, bytePerInt, byteOrder)
            }.toTypedArray()
        }

        // Element i is true when bit i of the byte is set
        fun bitfieldToBooleanArray(b: Byte?) : BooleanArray? {
            if (b == null) return null
            val result = BooleanArray(8)
            for (i in 0..7) {
                val bit = 1.toUInt().shl(i)
                // toUInt sign-extends negative bytes, but only bits 0 to 7 are tested. For
                // example, 0x05 gives true at indices 0 and 2.
                result[i] = (b.toUInt().and(bit) != 0U)
            }
            return result
        }

        fun bytesToInt(from: ByteArray?, index: Int, length: Int = 4, byteOrder: ByteOrder = ByteOrder.LITTLE_ENDIAN) : Int? {
            if (from != null) {
                var value = 0
                if(byteOrder == ByteOrder.LITTLE_ENDIAN) {
                    for (i in 0 until length) {
                        // Masking with 0xFF stops sign extension. Bytes [0x34, 0x12] with length 2
                        // give 0x1234 here and 0x3412 in big-endian order.
                        value = value.or((from[index + i].toInt() and 0xFF).shl(i * 8))
                    }
                } else {
                    for (i in 0 until length) {
                        value = value.or((from[index + i].toInt() and 0xFF).shl((length-1-i) * 8))
                    }
                }
                return value
            }
            return null
        }
    }
}
