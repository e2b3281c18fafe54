// The start: does the Flutter host's part under Robolectric and no more. It attaches the plugins
// as Flutter does, then follows a session file (-Dsession=<file>, format in README.md) and prints
// every reply and every event. Run it with the command the README gives.
package example

import android.os.Environment
import android.os.Looper
import com.brimelin.disk_space_plus.DiskSpacePlusPlugin
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ExampleHost {
    private val engine = FlutterEngine(RuntimeEnvironment.getApplication())

    @Test
    fun run() {
        DiskSpacePlusPlugin().onAttachedToEngine(engine.pluginBinding)
        registerDiskStats(Environment.getExternalStorageDirectory().path)
        File(System.getProperty("session") ?: "example/session.txt").readLines().forEach(::step)
    }

    private fun step(line: String) {
        val words = line.trim().split(Regex("\\s+"), limit = 4)
        when (words[0]) {
            "", "#" -> {}
            "call" -> call(words[1], words[2], words.getOrNull(3)?.let { toKotlin(JSONObject(it)) })
            "listen" -> engine.dartMessenger.run {
                setMessageHandler(words[1]) { event, _ -> println("event ${words[1]}: ${(event as List<*>)[0]}") }
                send(words[1], MethodCall("listen", null))
            }
            "wait" -> waitFor(words[1].toLong())
            else -> println("unknown session line: $line")
        }
    }

    private fun call(channel: String, method: String, arguments: Any?) {
        ((arguments as? Map<*, *>)?.get("path") as? String)?.let(::registerDiskStats)
        MethodChannel(engine.dartMessenger, channel).invokeMethod(method, arguments, object : MethodChannel.Result {
            override fun success(result: Any?) = println("reply $channel $method: success $result")
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) =
                println("reply $channel $method: error $errorCode $errorMessage")
            override fun notImplemented() = println("reply $channel $method: not implemented")
        })
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Time passes for real (the workflows' timers) and on the main looper (Robolectric's clock). */
    private fun waitFor(millis: Long) {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        }
    }

    /** StatFs reports nothing under Robolectric; the host gives it this machine's own figures. */
    private fun registerDiskStats(path: String) {
        val file = File(path)
        val block = ShadowStatFs.BLOCK_SIZE.toLong()
        ShadowStatFs.registerStats(path, (file.totalSpace / block).toInt(), (file.freeSpace / block).toInt(),
            (file.usableSpace / block).toInt())
    }

    private fun toKotlin(value: Any?): Any? = when (value) {
        is JSONObject -> value.keys().asSequence().associateWith { toKotlin(value.get(it)) }
        is JSONArray -> (0 until value.length()).map { toKotlin(value.get(it)) }
        JSONObject.NULL -> null
        else -> value
    }
}
