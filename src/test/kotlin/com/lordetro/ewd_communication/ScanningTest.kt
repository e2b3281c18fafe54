/*
 * Checks how advertisements heard during a scan reach the six advertisement channels. Each test
 * listens on channels, starts scanning through a call and has scripted devices advertise a name
 * and a payload. After a wait, it reads the last JSON list a channel printed, or the plugin's
 * static result list. Each payload begins with the interface version and then the payload type.
 */
package com.lordetro.ewd_communication

import com.lordetro.ewd_communication.model.advertisement.EMMonitoringAdvertisement
import com.lordetro.ewd_communication.model.advertisement.EWDXMonitoringAdvertisement
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ScanningTest : Hosted() {
    /**
     * The order matches the payload types 2, 3, 1, 6, 7, 8 used below, so index i pairs a channel
     * with its type and with device address i.
     */
    private val channels = listOf("bonding", "monitor", "sync", "dfu", "txconnect", "txliveview").map { "${it}_advertisement_channel" }

    /**
     * Each event carries the channel's whole current list, so the last event holds the latest
     * state.
     */
    private fun lastList(channel: String) = JSONArray(events(channel).last())

    @Test
    fun startScanningStreamsEachKindOnItsOwnChannel() {
        channels.forEach { host.step("listen $it") }
        assertEquals("success {success=true, methodResult=true}", call("startScanning"))
        // Payload types: 2 bonding, 3 monitoring, 1 sync, 6 DFU, 7 TxConnect, 8 TxLiveView.
        listOf(2, 3, 1, 6, 7, 8).forEachIndexed { i, type ->
            device("00:11:22:33:55:0$i", "advertise EWD-T$type 01%02x%02x%s".format(type, 10 + i, "00".repeat(21)))
        }
        host.waitFor(200)
        channels.forEachIndexed { i, channel ->
            val type = listOf(2, 3, 1, 6, 7, 8)[i]
            val entry = lastList(channel).getJSONObject(0)
            assertEquals("00:11:22:33:55:0$i", entry.getString("deviceUUID"))
            assertEquals(type, entry.getInt("payloadType"))
            // 1172 comes from the manufacturer data header that the device puts around the
            // payload, not from the payload itself.
            assertEquals(1172, entry.getInt("companyID"))
            assertEquals(1, entry.getInt("bleInterfaceVersion"))
            // The third payload byte, 10 + i, is reported as customerUUID for monitoring frames
            // (type 3) and as serviceAdapterId for every other type.
            assertEquals(10 + i, entry.getInt(if (type == 3) "customerUUID" else "serviceAdapterId"))
        }
        assertEquals("EWD-T1", lastList("sync_advertisement_channel").getJSONObject(0).getString("deviceLongName"))
    }

    @Test
    fun framesTheMapperRejectsProduceNothing() {
        channels.forEach { host.step("listen $it") }
        call("startScanning")
        device("00:11:22:33:55:10", "advertise EWD-FOUR 0104050000000000") // payload type 4
        device("00:11:22:33:55:11", "advertise EWD-VER3 0302050000000000") // interface version 3
        device("00:11:22:33:55:12", "advertise OTHER 0102050000000000") // not an EWD name
        host.waitFor(200)
        // Each of the three frames fails one condition, so no channel prints anything; JUnit gives
        // each test a new host, so events from earlier tests do not count here.
        assertTrue(channels.all { events(it).isEmpty() })
    }

    @Test
    fun aRepeatFromOneAddressReplacesItsEntry() {
        host.step("listen bonding_advertisement_channel")
        heard("00:11:22:33:55:20", 2)
        device("00:11:22:33:55:21", "advertise EWD-OTHER 010207${"00".repeat(21)}")
        device("00:11:22:33:55:20", "advertise EWD-NEW 010209${"00".repeat(21)}")
        host.waitFor(200)
        val list = lastList("bonding_advertisement_channel")
        // The lists outlive a test, so only this test's addresses are looked at.
        val entries = (0 until list.length()).map { list.getJSONObject(it) }.filter { it.getString("deviceUUID").startsWith("00:11:22:33:55:2") }
        // The repeated address now comes after 21 instead of keeping its first place, so a
        // replaced entry is removed and appended at the end.
        assertEquals(listOf("00:11:22:33:55:21", "00:11:22:33:55:20"), entries.map { it.getString("deviceUUID") })
        assertEquals("EWD-NEW", entries[1].getString("deviceLongName"))
        assertEquals(9, entries[1].getInt("serviceAdapterId"))
    }

    @Test
    fun stopScanningEndsTheStream() {
        host.step("listen dfu_advertisement_channel")
        heard("00:11:22:33:55:30", 6)
        assertEquals("success {success=true, methodResult=false}", call("stopScanning"))
        val heardBefore = events("dfu_advertisement_channel").size
        device("00:11:22:33:55:31", "advertise EWD-DFU 010605${"00".repeat(21)}")
        host.waitFor(200)
        assertEquals(1, heardBefore)
        assertEquals(heardBefore, events("dfu_advertisement_channel").size)
    }

    /** A payload of the given size under version 2, with the given bytes set. */
    private fun version2(type: Int, size: Int, vararg set: Pair<Int, Int>) =
        ByteArray(size).also { bytes -> bytes[0] = 2; bytes[1] = type.toByte(); set.forEach { (at, value) -> bytes[at] = value.toByte() } }
            .joinToString("") { "%02x".format(it) }

    private fun entry(channel: String, address: String) =
        lastList(channel).let { list -> (0 until list.length()).map { list.getJSONObject(it) }.last { it.getString("deviceUUID") == address } }

    @Test
    fun eachFieldIsReadFromItsOwnBytes() {
        listOf("monitor", "txliveview").forEach { host.step("listen ${it}_advertisement_channel") }
        call("startScanning")
        // Apart from the version, type and third byte, only byte 10 is set, to 0x80, and with it
        // rxLiveTxView comes out true.
        device("00:11:22:33:55:50", "advertise EWD-M 010305${"00".repeat(7)}80${"00".repeat(13)}")
        // Type 14 under version 2 arrives on the monitor channel; bytes 36 and 37, read
        // little-endian, give txProgress 0x0201, and byte 38 gives error code 3.
        device("00:11:22:33:55:51", "advertise EWD-SKP ${version2(14, 40, 36 to 1, 37 to 2, 38 to 3)}")
        // stepSize must come from byte 46 (6), not from its neighbour at byte 45 (5).
        device("00:11:22:33:55:52", "advertise EWD-15 ${version2(15, 47, 45 to 5, 46 to 6)}")
        device("00:11:22:33:55:53", "advertise EWD ${version2(17, 53, 52 to 0xA3)}")
        host.waitFor(200)
        assertTrue(entry("monitor_advertisement_channel", "00:11:22:33:55:50").getBoolean("rxLiveTxView"))
        val recording = entry("monitor_advertisement_channel", "00:11:22:33:55:51")
        assertEquals(listOf(0x0201, 3), listOf(recording.getInt("txProgress"), recording.getInt("txRecordingErrorCode")))
        assertEquals(6, entry("txliveview_advertisement_channel", "00:11:22:33:55:52").getInt("stepSize"))
        // 0xA3 splits at 4 into channel plan 10 and preset 3, sent as muteConfig and lowCut.
        val split = entry("txliveview_advertisement_channel", "00:11:22:33:55:53")
        assertEquals(listOf(10, 3), listOf(split.getInt("muteConfig"), split.getInt("lowCut")))
    }

    @Test
    fun framesWithEqualFlagsAreEqual() {
        call("startScanning")
        // A type 3 frame with 0x81 at byte 10 and 0x42 at byte 17, read as an
        // EMMonitoringAdvertisement.
        device("00:11:22:33:55:60", "advertise EWD-EM 010305${"00".repeat(7)}81${"00".repeat(6)}42${"00".repeat(6)}")
        device("00:11:22:33:55:61", "advertise EWD-X 010a05${"00".repeat(7)}8142${"00".repeat(5)}2418${"00".repeat(5)}")
        host.waitFor(200)
        // The plugin's static list outlives tests, so each lookup takes the last entry for its own
        // address.
        val heard = BLEService.scanResultsMonitorAdvertisementList
        val em = heard.filterIsInstance<EMMonitoringAdvertisement>().last { it.device.address == "00:11:22:33:55:60" }
        // The copy holds new arrays with the same content, so equality has to compare array
        // content, not identity.
        assertEquals(em, em.copy(rxStatus = em.rxStatus?.copyOf(), txStatus = em.txStatus?.copyOf()))
        val ewdx = heard.filterIsInstance<EWDXMonitoringAdvertisement>().last { it.device.address == "00:11:22:33:55:61" }
        assertEquals(ewdx, ewdx.copy(rxStatus1 = ewdx.rxStatus1?.copyOf(), rxStatus2 = ewdx.rxStatus2?.copyOf(),
            txStatus1 = ewdx.txStatus1?.copyOf(), txStatus2 = ewdx.txStatus2?.copyOf()))
    }

    @Test
    fun startingAgainOrStoppingCancelsTheRestartTimer() {
        // java.util.Timer names its thread "Timer-" followed by a number, and that thread ends
        // once the timer is cancelled; only live threads are counted.
        fun timers() = Thread.getAllStackTraces().keys.count { it.isAlive && it.name.startsWith("Timer-") }
        call("startScanning")
        val running = timers()
        call("startScanning")
        call("startScanning")
        call("stopScanning")
        host.waitFor(200)
        // If each repeated start left a timer running, the count would rise; the check needs it to
        // fall below the level after the first start.
        assertTrue(timers() < running)
    }
}
