/*
 * Checks reads, writes and record control through the channel against a scripted receiver, then
 * tests the value helper, the checker and the code mappings directly. The channel tests first set
 * characteristic values or write rules, then connect, then compare the printed reply and, for
 * writes, the bytes the device recorded. The direct tests build GATT values by hand to show that a
 * decoded characteristic equals the expected value the workflows compare it with.
 */
package com.lordetro.ewd_communication

import com.lordetro.ewd_communication.communication.GattValueHelper
import com.lordetro.ewd_communication.communication.REQUEST_TYPE
import com.lordetro.ewd_communication.communication.RecordControlOpCode
import com.lordetro.ewd_communication.communication.RecordControlResponseCode
import com.lordetro.ewd_communication.communication.StatusCode
import com.lordetro.ewd_communication.communication.checker.action.NumberOfExecutionOnTimeoutChecker
import com.lordetro.ewd_communication.communication.result.NumberOfExecutionResult
import com.lordetro.ewd_communication.communication.result.CharacteristicResult
import com.lordetro.ewd_communication.model.InformationContainer
import com.lordetro.ewd_communication.model.response.ControlCharacteristicResponse
import com.lordetro.ewd_communication.model.response.GattValue
import android.bluetooth.BluetoothGattCharacteristic
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test

class ValuesTest : Hosted() {
    private val receiver = "00:11:22:33:77:01"

    /**
     * resultTypeString is passed as Dart enum text, ResultType.<name>.
     */
    private fun read(characteristic: String, type: String) =
        call("readValueFromReceiver", mapOf("characteristicUUID" to uuid(characteristic), "resultTypeString" to "ResultType.$type"))

    private fun write(characteristic: String, value: Any, type: String) = call("writeValueToReceiver",
        mapOf("characteristicUUID" to uuid(characteristic), "value" to value, "resultTypeString" to "ResultType.$type"))

    @Test
    fun readValueFromReceiverDecodesByType() {
        // Characteristics with values are declared before connecting, because the device offers
        // only the services it holds when the connection is made.
        device(receiver, "characteristic aa00 aa10 ${"hello".toByteArray().joinToString("") { "%02x".format(it) }}")
        device(receiver, "characteristic aa00 aa11 ${ints(-42)}")
        device(receiver, "characteristic aa00 aa12 01")
        device(receiver, "characteristic aa00 aa13 ${ints(1, 2, 3)}")
        connected(receiver)
        assertEquals("success {success=true, methodResult=hello}", read("aa10", "asString"))
        // ints(-42) gives four little-endian bytes, which read back as the signed value -42.
        assertEquals("success {success=true, methodResult=-42}", read("aa11", "asInteger"))
        assertEquals("success {success=true, methodResult=true}", read("aa12", "asBoolean"))
        for (type in listOf("asIntegerArray", "asBooleanArray", "as32bitUnsignedIntegerArray", "as32bitSignedIntegerArray"))
            // The same twelve bytes read as three little-endian ints under each of the four array
            // types, the boolean array included.
            assertEquals("success {success=true, methodResult=[1, 2, 3]}", read("aa13", type))
    }

    @Test
    fun writeValueToReceiverEndsOnTheMatchingEcho() {
        connected(receiver, "aa20")
        val written = host.device(receiver).writes
        assertEquals("success {success=true, methodResult=null}", write("aa20", "hi", "asString"))
        // written is the device's live list, so last() is the write just answered; 6869 is "hi" in
        // ASCII.
        assertEquals("6869", written.last().second.joinToString("") { "%02x".format(it) })
        assertEquals("success {success=true, methodResult=null}", write("aa20", 7, "asInteger"))
        assertEquals(ints(7), written.last().second.joinToString("") { "%02x".format(it) })
        assertEquals("success {success=true, methodResult=null}", write("aa20", listOf(1, 2, 3), "asIntegerArray"))
        // A list goes out as consecutive four-byte little-endian ints.
        assertEquals(ints(1, 2, 3), written.last().second.joinToString("") { "%02x".format(it) })
    }

    @Test
    fun aWriteTheDeviceNeverConfirmsFailsAfterItsRetries() {
        connected(receiver, "aa20")
        // A silent device answers nothing, so the write is never confirmed and the call answers
        // success=false with 5.
        device(receiver, "silent")
        assertEquals("success {success=false, methodResult=5}", write("aa20", 7, "asInteger"))
    }

    @Test
    fun writeRecordControlOpCodeAnswersTheDevicesResponseCode() {
        device(receiver, "characteristic aa00 aa31 ${ints(5)}")
        connected(receiver, "aa30")
        // The rule fires only if the opcode goes out as the int 2, so stopRecord must encode as 2;
        // the device then returns -35 as the third field.
        device(receiver, "after-write aa30 ${ints(2)} aa30 ${ints(0x1000, 2, -35)}")
        // -35 maps to recordingIsStillRunning, which comes back as its Dart enum text.
        assertEquals("success {success=true, methodResult=RecordControlResponseCode.recordingIsStillRunning}",
            call("writeRecordControlOpCode", mapOf("recordDataCharacteristicUUID" to uuid("aa31"),
                "recordControlPointCharacteristicUUID" to uuid("aa30"), "recordControlOpCode" to "RecordControlOpCode.stopRecord")))
    }

    @Test
    fun anExecutionCountIsJudgedTrueAndTravelsInResultData() {
        // Border 3: a count of 2 passes, 4 has run out of retries.
        for ((count, status) in listOf(2 to StatusCode.SUCCESS, 4 to StatusCode.NUMBER_OF_EXECUTIONS_EXCEEDED)) {
            val check = NumberOfExecutionOnTimeoutChecker(3).check(InformationContainer(data = NumberOfExecutionResult(count)))
            // In both cases the checked response holds true; only the status differs.
            assertEquals(InformationContainer(status, true), check.checkedResponse)
            assertEquals(InformationContainer(status, count), check.resultData)
        }
    }

    private fun decode(bytes: ByteArray, type: REQUEST_TYPE?): Any? {
        // A bare characteristic with a random UUID and no properties or permissions, used only to
        // hold the bytes.
        val characteristic = BluetoothGattCharacteristic(UUID.randomUUID(), 0, 0)
        @Suppress("DEPRECATION")
        characteristic.value = bytes
        // The characteristic travels in the container's data, so getValue decodes it by the given
        // type.
        return GattValueHelper().getValue(InformationContainer(data = CharacteristicResult(null, characteristic, 0)), type)
    }

    @Test
    fun valuesDecodeAsTheExpectedValuesTheWorkflowsCompare() {
        val helper = GattValueHelper()
        // The four bytes 07 00 00 00 decode little-endian to 7, the same value the string "7"
        // produces.
        assertEquals(helper.getExpectedGattValue("7", REQUEST_TYPE.INTEGER), decode(byteArrayOf(7, 0, 0, 0), REQUEST_TYPE.INTEGER))
        assertEquals(helper.getExpectedGattValue("1", REQUEST_TYPE.BOOLEAN), decode(byteArrayOf(1), REQUEST_TYPE.BOOLEAN))
        assertEquals(helper.getExpectedGattValue("ab", REQUEST_TYPE.STRING), decode("ab".toByteArray(), REQUEST_TYPE.STRING))
        // A written list matches its echo, decoded as an array, by content.
        assertEquals(helper.getExpectedGattValue(listOf(1, 2), REQUEST_TYPE.INTEGER_ARRAY),
            decode(byteArrayOf(1, 0, 0, 0, 2, 0, 0, 0), REQUEST_TYPE.INTEGER_ARRAY))
        // Content is compared in order, so 1, 2 and 2, 1 are not equal.
        assertNotEquals(GattValue(listOf(1, 2)), GattValue(arrayOf(2, 1)))
        // Twelve bytes make three little-endian ints: 00 10 00 00 is 4096, 04 00 00 00 is 4, and
        // ff ff ff 07 is 0x7FFFFFF.
        assertEquals(ControlCharacteristicResponse(4096, 4, 0x7FFFFFF),
            decode(byteArrayOf(0, 0x10, 0, 0, 4, 0, 0, 0, -1, -1, -1, 7), REQUEST_TYPE.OPCODE))
        // An opcode answer without its trailing fields keeps them at 0.
        assertEquals(ControlCharacteristicResponse(4096, 0, 0), decode(byteArrayOf(0, 0x10, 0, 0), REQUEST_TYPE.OPCODE))
        // A value with no type is read as a string.
        assertEquals(GattValue("ok"), decode("ok".toByteArray(), null))
    }

    @Test
    fun opcodesAndResponseCodesMapBothWays() {
        // Dart strings map to opcodes by their enum text; an unrecognised string gives NONE
        // instead of failing.
        assertEquals(RecordControlOpCode.GET_WAVE_FORMAT_FLOAT, RecordControlOpCode.fromDartString("RecordControlOpCode.getWaveFormatFloat"))
        assertEquals(RecordControlOpCode.NONE, RecordControlOpCode.fromDartString("RecordControlOpCode.unknown"))
        // fromInt maps the numeric code, here 0x0502.
        assertEquals(RecordControlOpCode.MUTE_ON_DROPOUT_OFF, RecordControlOpCode.fromInt(0x0502))
        // Any code of 0 or more is success; negative codes name their error.
        assertEquals(RecordControlResponseCode.SUCCESS, RecordControlResponseCode.fromInt(3))
        assertEquals(RecordControlResponseCode.NO_SD_CARD, RecordControlResponseCode.fromInt(-18))
        assertEquals("RecordControlResponseCode.noSdCard", RecordControlResponseCode.toDartString(RecordControlResponseCode.NO_SD_CARD))
    }
}
