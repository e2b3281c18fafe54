package com.lordetro.ewd_communication

import example.ExampleHost
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.json.JSONObject
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Runs the plugins in the example's host, so each test goes through the channels as Dart does. */
@RunWith(RobolectricTestRunner::class)
abstract class Hosted {
    /**
     * JUnit builds a new instance for each test, so every test gets its own host.
     */
    protected val host = ExampleHost()

    @Before
    fun attach() = host.attach()

    /** Delivers a call on ewd_communication and returns its reply, waiting for it as Dart does. */
    protected fun call(method: String, arguments: Map<String, Any?>? = null, withinMillis: Long = 30000): String {
        val prefix = "reply ewd_communication $method: "
        // Replies already printed for this method are counted and skipped, so the first new one is
        // taken.
        val before = host.printed.count { it.startsWith(prefix) }
        host.step("call ewd_communication $method ${arguments?.let { JSONObject(it) } ?: ""}")
        val end = System.currentTimeMillis() + withinMillis
        while (System.currentTimeMillis() < end) {
            // The host is polled every 20 ms until the deadline.
            host.printed.filter { it.startsWith(prefix) }.getOrNull(before)?.let { return it.removePrefix(prefix) }
            host.waitFor(20)
        }
        fail("no reply to $method")
        // fail always throws. This line exists only to satisfy the return type.
        return ""
    }

    protected fun events(channel: String) =
        host.printed.filter { it.startsWith("event $channel: ") }.map { it.substringAfter(": ") }

    /** Scripts the device stand-in with a session line. */
    protected fun device(address: String, command: String) = host.step("device $address $command")

    /** Starts a scan and lets the device advertise a frame of the given payload type. */
    protected fun heard(address: String, payloadType: Int, name: String = "EWD-$payloadType") {
        call("startScanning")
        // Payload: interface version 1, the type, serviceAdapterId 5, then 21 zero bytes. The name
        // needs the EWD prefix to be kept.
        device(address, "advertise $name 01%02x05%s".format(payloadType, "00".repeat(21)))
        // Gives the advertisement time to reach the plugin before a connect looks for it.
        host.waitFor(100)
    }

    /** A device heard as a receiver in bonding mode, then connected; it drops the link when aa03 is written. */
    protected fun connected(address: String, vararg characteristics: String) {
        (listOf("aa01", "aa03") + characteristics).forEach { device(address, "characteristic aa00 $it") }
        // Writing aa03 ends the link, and only then does the bonding connect answer.
        device(address, "after-write aa03 * drop")
        heard(address, 2)
        check(call("connectToReceiverOnBonding", mapOf("receiverUUID" to address, "remoteAccessCharacteristic" to uuid("aa01")))
            == SUCCESS_FINISHED)
    }

    companion object {
        const val SUCCESS_FINISHED = "success {success=true, methodResult=2}"

        /**
         * Widens a 16-bit UUID with the Bluetooth base UUID.
         */
        fun uuid(short: String) = "0000$short-0000-1000-8000-00805f9b34fb"

        /** Little-endian ints as hex, as the device sends them. */
        fun ints(vararg values: Int): String {
            // For example, ints(-42) gives "d6ffffff".
            val buffer = ByteBuffer.allocate(values.size * 4).order(ByteOrder.LITTLE_ENDIAN)
            values.forEach { buffer.putInt(it) }
            return buffer.array().joinToString("") { "%02x".format(it) }
        }
    }
}
