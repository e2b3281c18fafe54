package com.lordetro.ewd_communication

import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ScanningTest : Hosted() {
    private val channels = listOf("bonding", "monitor", "sync", "dfu", "txconnect", "txliveview").map { "${it}_advertisement_channel" }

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
            assertEquals(1172, entry.getInt("companyID"))
            assertEquals(1, entry.getInt("bleInterfaceVersion"))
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
}
