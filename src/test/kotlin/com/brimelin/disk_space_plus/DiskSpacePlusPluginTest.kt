/*
 * Checks the disk space plugin's channel answers under Robolectric. Before each test the plugin is
 * attached and StatFs figures are registered for external storage and for one other path. call()
 * invokes a method on the plugin's channel and returns whichever reply arrived. Sizes come back as
 * MiB in doubles.
 */
package com.brimelin.disk_space_plus

import android.os.Environment
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowStatFs

@RunWith(RobolectricTestRunner::class)
class DiskSpacePlusPluginTest {
    private val engine = FlutterEngine(RuntimeEnvironment.getApplication())

    @Before
    fun attach() {
        DiskSpacePlusPlugin().onAttachedToEngine(engine.pluginBinding)
        // 4096-byte blocks: 1024 blocks = 4 MiB total, 256 = 1 MiB free, 128 = 0.5 MiB available.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1024, 256, 128)
        ShadowStatFs.registerStats("/data/other", 2048, 1024, 512)
    }

    /** The reply as the Dart side sees it: the value, "error <code>" or "notImplemented". */
    private fun call(method: String, arguments: Any? = null): Any? {
        // Stays "no reply" if the handler does not answer during invokeMethod, and the assertion
        // then fails showing that text.
        var reply: Any? = "no reply"
        MethodChannel(engine.dartMessenger, "disk_space_plus").invokeMethod(method, arguments,
            object : MethodChannel.Result {
                override fun success(result: Any?) { reply = result }
                override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { reply = "error $errorCode" }
                override fun notImplemented() { reply = "notImplemented" }
            })
        // Read right after invokeMethod, so only a reply given synchronously counts.
        return reply
    }

    /**
     * 128 available blocks × 4096 bytes = 0.5 MiB. The answer uses available blocks, not the 256
     * free ones.
     */
    @Test
    fun freeDiskSpaceIsAvailableMiBOfExternalStorage() = assertEquals(0.5, call("getFreeDiskSpace"))

    @Test
    fun totalDiskSpaceIsCapacityMiBOfExternalStorage() = assertEquals(4.0, call("getTotalDiskSpace"))

    @Test
    fun freeDiskSpaceForPathMeasuresThatPathAndNeedsIt() {
        // 512 available blocks × 4096 bytes = 2 MiB, which shows the given path is the one
        // measured.
        assertEquals(2.0, call("getFreeDiskSpaceForPath", mapOf("path" to "/data/other")))
        // Without a path argument the plugin answers an error whose code is "error".
        assertEquals("error error", call("getFreeDiskSpaceForPath"))
    }

    @Test
    fun otherMethodsAreNotImplemented() = assertEquals("notImplemented", call("getUsedDiskSpace"))
}
