/*
 * Answers three Flutter method calls with storage figures in mebibytes as Doubles: free space on
 * external storage, free space for a caller-given path, and total capacity of external storage.
 * Each query builds a StatFs for the directory, multiplies the block size by a block count, and
 * divides by 1048576. The three block helpers use the Long getters on API 18 and later and the
 * deprecated Int getters before that. Unknown method names get notImplemented.
 */
package com.brimelin.disk_space_plus

import android.os.Build
import android.os.Environment
import android.os.StatFs

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class MethodHandlerImpl : MethodChannel.MethodCallHandler {

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "getFreeDiskSpace" -> {
                result.success(getFreeDiskSpace())
            }
            "getFreeDiskSpaceForPath" -> {
                // The `!!` throws a NullPointerException if "path" is missing or null, so no
                // result is sent for that call.
                val path = call.argument<String?>("path")!!
                result.success(getFreeDiskSpaceForPath(path))
            }
            "getTotalDiskSpace" -> {
                result.success(getTotalDiskSpace())
            }
            else -> result.notImplemented()
        }
    }

    private fun getFreeDiskSpace(): Double {
        val stat = StatFs(Environment.getExternalStorageDirectory().path)
        val sdAvailSize = getBlockSizeLong(stat) * getAvailableBlocksLong(stat)
        // Dividing a Long by a Float yields a Float, so the figure keeps about seven significant
        // digits before widening. Example: 4096-byte blocks times 262144 available blocks is
        // 1073741824 bytes, which gives 1024.0.
        return (sdAvailSize / 1048576f).toDouble()
    }

    private fun getFreeDiskSpaceForPath(path: String): Double {
        val stat = StatFs(path)
        val sdAvailSize = getBlockSizeLong(stat) * getAvailableBlocksLong(stat)

        // Convert from bytes to MB
        // 1 mebibyte (MiB) = 2^20 = 1048576 bytes = 1024 kibibytes
        return (sdAvailSize / 1048576f).toDouble()
    }

    private fun getTotalDiskSpace(): Double {
        val stat = StatFs(Environment.getExternalStorageDirectory().path)
        // Uses the total block count, so this is capacity, not free space.
        val sdTotalSize = getBlockSizeLong(stat) * getBlockCountLong(stat)
        return (sdTotalSize / 1048576f).toDouble()
    }

    private fun getBlockSizeLong(stat: StatFs): Long {
        // JELLY_BEAN_MR2 is API 18, where the Long getters first exist. Older devices use the Int
        // getters widened to Long, so the product is still computed as a Long.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            stat.blockSizeLong
        } else @Suppress("DEPRECATION") {
            stat.blockSize.toLong()
        }
    }

    private fun getAvailableBlocksLong(stat: StatFs): Long {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            stat.availableBlocksLong
        } else @Suppress("DEPRECATION") {
            stat.availableBlocks.toLong()
        }
    }

    private fun getBlockCountLong(stat: StatFs): Long {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            stat.blockCountLong
        } else @Suppress("DEPRECATION") {
            stat.blockCount.toLong()
        }
    }
}
