/*
 * Tests the frequency scan and the transmitter sync workflows against a scripted receiver. Each
 * device line adds a rule: when the program writes the given bytes to one characteristic, another
 * characteristic takes the given value and notifies it, so the device's side of each handshake is
 * set up in advance. The test then checks the replies and the recorded writes.
 */
package com.lordetro.ewd_communication

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test

class FrequencyTest : Hosted() {
    private val receiver = "00:11:22:33:88:01"
    private val ok = 0x7FFFFFF

    private fun hex(bytes: ByteArray) = bytes.joinToString("") { "%02x".format(it) }

    private fun scan(requirements: String) = call("scanForFrequencies", mapOf("fscCharacteristicUUID" to uuid("aa40"),
        "fsdCharacteristicUUID" to uuid("aa41"), "frequencyScanRequirements" to requirements))

    @Test
    fun scanForFrequenciesAnswersWhatTheDeviceFound() {
        connected(receiver, "aa40", "aa41")
        // The control point acknowledges each step only when the written values are the expected ones.
        device(receiver, "after-write aa41 ${ints(470000, 25, 100)} aa40 ${ints(0x1000, 1, ok)}")
        device(receiver, "after-write aa41 ${ints(480000, 481000, *IntArray(14))} aa40 ${ints(0x1000, 2, ok)}")
        device(receiver, "after-write aa41 ${ints(2)} aa40 ${ints(0x1000, 3, ok)}")
        // Writing 4 to the control point fires two rules at once: this one puts the found list on
        // aa41, and the next one acknowledges the step on aa40.
        device(receiver, "after-write aa40 ${ints(4)} aa41 ${ints(470100, 471200)}")
        device(receiver, "after-write aa40 ${ints(4)} aa40 ${ints(0x1000, 4, ok)}")
        device(receiver, "after-write aa40 ${ints(8)} aa41 ${ints(-80, -75)}")
        device(receiver, "after-write aa40 ${ints(8)} aa40 ${ints(0x1000, 8, ok)}")
        val reply = scan("""{"startFrequency":470000,"stepWidth":25,"numberOfSteps":100,"ignoredFrequencies":[480000,481000],"numberOfFrequenciesToFind":2}""")
        // methodResult holds a JSON object inside the printed reply map, so removing one trailing
        // brace leaves the JSON's own closing brace in place.
        val response = JSONObject(reply.substringAfter("methodResult=").removeSuffix("}"))
        assertEquals("[470100,471200]", response.getJSONArray("foundFrequencies").toString())
        assertEquals("[-80,-75]", response.getJSONArray("frequenciesAGC").toString())
        // The count matches the third field of the acknowledgments, ok, not the two entries in
        // foundFrequencies.
        assertEquals(ok, response.getInt("numberOfFrequenciesFound"))
        // The ignored frequencies go out padded with zeros to 16, after start, step and count.
        fun toData() = host.device(receiver).writes.filter { it.first.toString() == uuid("aa41") }.map { hex(it.second) }
        assertEquals(listOf(ints(470000, 25, 100), ints(480000, 481000, *IntArray(14)), ints(2)), toData())
        // More than 16 go out as they are.
        val many = IntArray(17) { 480000 + it }
        // The earlier rules persist, but the padded rule no longer matches the bytes written, so
        // this rule acknowledges step 2 for the unpadded list of 17 values.
        device(receiver, "after-write aa41 ${ints(*many)} aa40 ${ints(0x1000, 2, ok)}")
        assertEquals(reply, scan("""{"startFrequency":470000,"stepWidth":25,"numberOfSteps":100,"ignoredFrequencies":${many.joinToString(",", "[", "]")},"numberOfFrequenciesToFind":2}"""))
        // The first scan wrote aa41 three times (indexes 0 to 2) and the second scan's start
        // values are index 3, so index 4 is its ignored list.
        assertEquals(ints(*many), toData()[4])
    }

    @Test
    fun aScanTheDeviceNeverAcknowledgesFails() {
        connected(receiver, "aa40", "aa41")
        // No rule ever acknowledges the first write, so the call ends with success=false and 5.
        assertEquals("success {success=false, methodResult=5}",
            scan("""{"startFrequency":1,"stepWidth":1,"numberOfSteps":1,"ignoredFrequencies":[],"numberOfFrequenciesToFind":1}"""))
    }

    @Test
    fun syncFrequencyToTransmitterAnswersWhetherTheTransmitterSynced() {
        host.step("listen disconnection_handler_channel")
        connected(receiver, "aa50", "aa51")
        // Once-only rules answer in the order given: the first write to aa50, whatever its bytes,
        // sets aa51 to 2, and the second sets it to 3.
        device(receiver, "after-write-once aa50 * aa51 ${ints(2)}")
        device(receiver, "after-write-once aa50 * aa51 ${ints(3)}")
        val plain = """{"frequency":470000,"transmissionPower":1,"linkDensity":2,"mainlinkEncryptionEnabled":3}"""
        val plus = """{"frequency":470000,"transmissionPower":1,"linkDensity":2,"mainlinkEncryptionEnabled":3,"trim":4,
            "lowCut":5,"transmitterLED":6,"txMuteConfig":7,"matMuteConfig":8,"cableEmulation":9,"autoLockConfig":10,"txName1":11,"txName2":12}"""
        // So the plain request sees state 2 and answers true, while the plus request sees state 3
        // and answers false.
        for ((requirements, isPlus, synced) in listOf(Triple(plain, false, true), Triple(plus, true, false)))
            assertEquals("success {success=true, methodResult=$synced}", call("syncFrequencyToTransmitter",
                mapOf("syncDataCharacteristicUUID" to uuid("aa50"), "syncStateCharacteristicUUID" to uuid("aa51"),
                    "syncRequirementsString" to requirements, "isPlusData" to isPlus)))
        val toData = host.device(receiver).writes.filter { it.first.toString() == uuid("aa50") }.map { hex(it.second) }
        // After the four plain fields, plus data sends trim, txMuteConfig, matMuteConfig, lowCut,
        // cableEmulation, transmitterLED, txName1, txName2 and then autoLockConfig, which is not
        // the JSON key order.
        assertEquals(listOf(ints(470000, 1, 2, 3), ints(470000, 1, 2, 3, 4, 7, 8, 5, 9, 6, 11, 12, 10)), toData)
        host.waitFor(100)
        assertEquals(List(4) { "{\"success\":true,\"result\":0}" }, events("disconnection_handler_channel"))
    }
}
