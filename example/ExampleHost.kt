// The start: does the Flutter host's part under Robolectric and no more. It attaches the plugins
// as Flutter does, then follows a session file (-Dsession=<file>, format in README.md) and prints
// every reply and every event. Run it with the command the README gives.
package example

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.Environment
import android.os.Looper
import com.brimelin.disk_space_plus.DiskSpacePlusPlugin
import com.lordetro.ewd_communication.EwdCommunicationPlugin
import devicestandin.DeviceStandIn
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs
import java.time.Duration
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Runs under the Robolectric runner so the Android classes the plugins use are shadowed. run() is
 * the only test.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleHost {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Shared by the plugins' attach calls and by every session step that talks over a channel.
     */
    private val engine = FlutterEngine(context)
    private val devices = mutableMapOf<String, DeviceStandIn>()
    /** Every line printed so far. */
    val printed: MutableList<String> = CopyOnWriteArrayList()

    @Test
    fun run() {
        attach()
        // attach() comes first, so the channels have handlers before any call line. Without
        // -Dsession, example/session.txt under the working directory is read. Lines run in file
        // order.
        File(System.getProperty("session") ?: "example/session.txt").readLines().forEach(::step)
    }

    /** What Flutter does when the app starts: attaches each plugin, then gives it the activity. */
    fun attach() {
        // The disk plugin is attached to the engine only and receives no activity binding.
        DiskSpacePlusPlugin().onAttachedToEngine(engine.pluginBinding)
        // setup() takes the activity through its start lifecycle, so the plugin receives a live
        // Activity.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        EwdCommunicationPlugin().apply {
            onAttachedToEngine(engine.pluginBinding)
            onAttachedToActivity(object : ActivityPluginBinding {
                override val activity = activity
            })
        }
        // Registers StatFs figures for external storage up front, so disk calls without a path
        // have numbers to report.
        registerDiskStats(Environment.getExternalStorageDirectory().path)
    }

    private fun print(line: String) {
        // Recorded before printing, so tests that read printed see every line that reached stdout.
        printed += line
        println(line)
    }

    fun step(line: String) {
        // limit = 4 keeps the rest of the line in the fourth word. For example, call ch m {"a": 1}
        // splits into call, ch, m and {"a": 1}. A blank line yields [""] and is skipped. "#"
        // counts only as a separate first word, so "#note" is reported as unknown.
        val words = line.trim().split(Regex("\\s+"), limit = 4)
        // "file" writes a file of the given size under app_flutter beside filesDir, creating its
        // parent directories. Each byte is its index modulo 256, so byte 300 is 44. "broadcast"
        // and "device" split the line again without a limit, since they take any number of words.
        when (words[0]) {
            "", "#" -> {}
            "call" -> call(words[1], words[2], words.getOrNull(3)?.let { toKotlin(JSONObject(it)) })
            "listen" -> engine.dartMessenger.run {
                // Each event is treated as a list and only its first element is printed. The reply
                // callback is ignored.
                setMessageHandler(words[1]) { event, _ -> print("event ${words[1]}: ${(event as List<*>)[0]}") }
                // The handler is installed before the listen message goes out, so an event sent at
                // once is not lost.
                send(words[1], MethodCall("listen", null))
            }
            "wait" -> waitFor(words[1].toLong())
            "file" -> File(context.filesDir.parent, "app_flutter/" + words[1]).apply { parentFile?.mkdirs() }
                .writeBytes(ByteArray(words[2].toInt()) { it.toByte() })
            "broadcast" -> broadcast(line.trim().split(Regex("\\s+")).drop(1))
            "device" -> device(line.trim().split(Regex("\\s+")).drop(1))
            else -> print("unknown session line: $line")
        }
    }

    /**
     * A "path" string in a map argument gets StatFs figures before the call, so a per-path disk
     * query measures that path.
     */
    private fun call(channel: String, method: String, arguments: Any?) {
        ((arguments as? Map<*, *>)?.get("path") as? String)?.let(::registerDiskStats)
        // Prints one reply line per outcome. An error line shows the code and message but not the
        // details.
        MethodChannel(engine.dartMessenger, channel).invokeMethod(method, arguments, object : MethodChannel.Result {
            override fun success(result: Any?) = print("reply $channel $method: success $result")
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) =
                print("reply $channel $method: error $errorCode $errorMessage")
            override fun notImplemented() = print("reply $channel $method: not implemented")
        })
        // Runs whatever the call posted to the main looper, so replies posted there are printed
        // before the step returns. Replies from other threads only appear after a wait step.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The system broadcasts Robolectric does not send by itself, with the state they tell of. */
    private fun broadcast(words: List<String>) {
        // Any second word other than "on", or none at all, means off.
        val on = words.getOrNull(1) == "on"
        val intent = when (words[0]) {
            "bluetooth" -> {
                // The shadow state changes before the intent is sent, so a receiver that queries
                // the adapter or LocationManager on receipt sees the new state.
                shadowOf((context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter).setEnabled(on)
                Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                    .putExtra(BluetoothAdapter.EXTRA_STATE, if (on) BluetoothAdapter.STATE_ON else BluetoothAdapter.STATE_OFF)
            }
            "location" -> {
                shadowOf(context.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setLocationEnabled(on)
                Intent(LocationManager.PROVIDERS_CHANGED_ACTION)
            }
            "bond" -> {
                // The words are address, new state and previous state. For example, "bond A none
                // bonded" sends BOND_NONE with BOND_BONDED as previous. getValue throws on any
                // other state name.
                val device = device(words[1]).device
                val states = mapOf("none" to BluetoothDevice.BOND_NONE, "bonding" to BluetoothDevice.BOND_BONDING,
                    "bonded" to BluetoothDevice.BOND_BONDED)
                shadowOf(device).setBondState(states.getValue(words[2]))
                Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                    .putExtra(BluetoothDevice.EXTRA_BOND_STATE, states.getValue(words[2]))
                    .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, states.getValue(words[3]))
            }
            else -> return print("unknown broadcast: $words")
        }
        // Sent through the application context and then idled, so registered receivers run before
        // the step returns.
        context.sendBroadcast(intent)
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun device(address: String) = devices.getOrPut(address) { DeviceStandIn(context, address) }

    /** Scripts the device stand-in at an address (README.md lists the commands). */
    private fun device(words: List<String>) {
        // words[0] is the address and words[1] the command. For the after-* rules, "*" as the
        // value gives null, and "drop" or no fourth word gives a null reply characteristic.
        val device = device(words[0])
        when (words[1]) {
            "advertise" -> device.advertise(words[2], hex(words[3]))
            "characteristic" -> device.characteristic(uuid(words[2]), uuid(words[3]), words.getOrNull(4)?.let(::hex))
            "after-write", "after-read", "after-write-once", "after-read-once" -> device.rule(DeviceStandIn.Rule(uuid(words[2]),
                words[3].takeIf { it != "*" }?.let(::hex), words.getOrNull(4)?.takeIf { it != "drop" }?.let(::uuid),
                words.getOrNull(5)?.let(::hex), words[1].startsWith("after-read"), words[1].endsWith("-once")))
            "drop" -> device.drop()
            "silent" -> device.silent = true
            "connection-status" -> device.connectionStatuses += words.drop(2).map { it.toInt() }
            else -> print("unknown device command: $words")
        }
        // Idled so any callback the scripting posts has run before the next session line.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * A 4-digit short form is placed into the Bluetooth base UUID, so 2a00 becomes
     * 00002a00-0000-1000-8000-00805f9b34fb. Any other length is parsed as a full UUID.
     */
    private fun uuid(text: String): UUID =
        UUID.fromString(if (text.length == 4) "0000$text-0000-1000-8000-00805f9b34fb" else text)

    /**
     * Reads pairs of hex digits, so 01ff gives [1, −1]. An odd length leaves a final one-digit
     * chunk parsed by itself.
     */
    private fun hex(text: String) = text.chunked(2).map { it.toInt(16).toByte() }.toByteArray()

    /** Time passes for real (the workflows' timers) and on the main looper (Robolectric's clock). */
    fun waitFor(millis: Long) {
        // Sleeps in 10-ms steps and moves the looper clock by the same 10 ms each time, so
        // real-thread timers and posted delays advance together.
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        }
    }

    /** StatFs reports nothing under Robolectric; the host gives it this machine's own figures. */
    private fun registerDiskStats(path: String) {
        val file = File(path)
        // Sizes are registered in blocks of ShadowStatFs.BLOCK_SIZE. At 4096-byte blocks, 1 GiB of
        // free space registers 262144 free blocks.
        val block = ShadowStatFs.BLOCK_SIZE.toLong()
        ShadowStatFs.registerStats(path, (file.totalSpace / block).toInt(), (file.freeSpace / block).toInt(),
            (file.usableSpace / block).toInt())
    }

    /**
     * Turns org.json values into Kotlin maps and lists recursively, so the method channel receives
     * plain Map and List arguments. Strings and numbers pass through unchanged.
     */
    private fun toKotlin(value: Any?): Any? = when (value) {
        is JSONObject -> value.keys().asSequence().associateWith { toKotlin(value.get(it)) }
        is JSONArray -> (0 until value.length()).map { toKotlin(value.get(it)) }
        // JSONObject.NULL is a sentinel object rather than Kotlin null, so it needs its own branch
        // to become null.
        JSONObject.NULL -> null
        else -> value
    }
}
