/*
 * Turns the raw bytes of a GATT characteristic into typed response objects, choosing the decoding
 * by the requested REQUEST_TYPE. getValue takes the byte array out of an InformationContainer and
 * passes it to transform. transform decodes text, booleans, integers, six-byte log records, or
 * little-endian control frames. getExpectedGattValue wraps an already known value by the same type
 * rules.
 */
package de.zenririo.sennheiser.winapp.bleplugin.communication

import java.nio.ByteBuffer
import java.nio.ByteOrder
import de.zenririo.sennheiser.winapp.bleplugin.communication.result.GattCallbackResult
import de.zenririo.sennheiser.winapp.bleplugin.model.InformationContainer
import de.zenririo.sennheiser.winapp.bleplugin.model.SmartReportLogEntry
import de.zenririo.sennheiser.winapp.bleplugin.model.response.ControlCharacteristicResponse
import de.zenririo.sennheiser.winapp.bleplugin.model.response.FWUControlCharacteristicResponse
import de.zenririo.sennheiser.winapp.bleplugin.model.response.GattValue
import de.zenririo.sennheiser.winapp.bleplugin.model.response.SmartReportLogEntryListResponse
import de.zenririo.sennheiser.winapp.bleplugin.model.response.SyncResponse
import de.zenririo.sennheiser.winapp.bleplugin.util.ByteMapper

class GattValueHelper {
    /**
     * Returns null whenever the container holds anything other than a GattCallbackResult; a
     * missing characteristic or value still reaches transform as a null array.
     */
    fun getValue(data: InformationContainer, typeOfCollection: REQUEST_TYPE?): Any? {
        var transformedValue: Any? = null
        if (data.data is GattCallbackResult) {
            val value = data.data.characteristic?.value
            transformedValue = transform(value, typeOfCollection)
        }

        return transformedValue
    }

    /**
     * Wraps a caller-given value rather than bytes: BOOLEAN is true only when the value's text is
     * exactly "1", and INTEGER parses the text, so non-numeric input throws NumberFormatException.
     * A null type or any other type keeps the value unchanged.
     */
    fun getExpectedGattValue(value: Any, typeOfCollection: REQUEST_TYPE?): GattValue? {
        return if (typeOfCollection != null) {
            when (typeOfCollection) {
                REQUEST_TYPE.STRING -> GattValue(value)
                REQUEST_TYPE.BOOLEAN -> GattValue(value.toString() == "1")
                REQUEST_TYPE.INTEGER -> GattValue(value.toString().toInt())
                REQUEST_TYPE.BYTE_ARRAY -> GattValue(value)
                else -> GattValue(value)
            }
        } else {
            GattValue(value)
        }
    }

    /**
     * The result type depends on the branch: most cases give a GattValue, but log, control,
     * firmware-update and sync requests give their own response classes, so callers must check the
     * runtime type.
     */
    private fun transform(value: ByteArray?, typeOfCollection: REQUEST_TYPE?): Any? {
        return if (typeOfCollection != null) {
            when (typeOfCollection) {
                REQUEST_TYPE.STRING -> GattValue(ByteMapper.bytesToString(value))
                REQUEST_TYPE.BOOLEAN -> GattValue(ByteMapper.byteToBoolean(value?.get(0)))
                REQUEST_TYPE.INTEGER -> GattValue(ByteMapper.bytesToInt(value, 0))
                REQUEST_TYPE.INTEGER_ARRAY -> GattValue(ByteMapper.bytesToIntArray(value))
                REQUEST_TYPE.SMART_REPORT_LOG_ENTRY_ARRAY -> {
                    // A null array yields null here, not an empty list.
                    value?.let {
                        val out = ArrayList<SmartReportLogEntry>()
                        val srbuffer = it

                        // each log entry is 6 bytes: 4-byte value, then two single-byte values
                        val srentries = srbuffer.toList().chunked(6) {
                            ByteMapper.bytesToInt(it.toByteArray(), 0, 4) to
                                    ByteMapper.bytesToInt(it.toByteArray(), 4, 1) to
                                    ByteMapper.bytesToInt(it.toByteArray(), 5, 1)
                        }

                        // Each chunk is nested as ((value, byte 4), byte 5), so first.first,
                        // first.second and second fill the three entry fields; for example, 12
                        // bytes give two entries.
                        srentries.forEach {
                            out += SmartReportLogEntry(it.first.first!!, it.first.second!!, it.second!!)
                        }

                        SmartReportLogEntryListResponse(out)
                    }
                }
                REQUEST_TYPE.BYTE_ARRAY -> GattValue(value)
                REQUEST_TYPE.OPCODE -> {
                    var opCode = 0
                    var opCodeState = 0
                    var deviceState = 0
                    try {
                        // Reads three little-endian 4-byte ints, 12 bytes in all; a null array
                        // makes wrap throw, which the catch turns into an all-zero response, and
                        // with only 8 bytes just deviceState stays 0.
                        val buffer = ByteBuffer.wrap(value)
                        buffer.order(ByteOrder.LITTLE_ENDIAN)
                        opCode = buffer.int
                        opCodeState = buffer.int
                        deviceState = buffer.int
                    } catch (exception: Exception) {
                        // fields missing from a short response stay 0
                    }
                    return ControlCharacteristicResponse(opCode, opCodeState, deviceState)
                }
                REQUEST_TYPE.OPCODE_FWU -> {
                    var opCode = 0
                    var opCodeState = 0
                    var fileID: Short = 0
                    var currentChecksum: Short = 0
                    try {
                        // The frame is 4 + 4 + 2 + 2 = 12 bytes, little-endian; fields are read in
                        // order, so an underflow keeps the ones already read.
                        val bufferFWU = ByteBuffer.wrap(value)
                        bufferFWU.order(ByteOrder.LITTLE_ENDIAN)
                        opCode = bufferFWU.int
                        opCodeState = bufferFWU.int
                        fileID = bufferFWU.short
                        currentChecksum = bufferFWU.short
                    } catch (exception: Exception) {
                        // fields missing from a short response stay 0
                    }
                    return FWUControlCharacteristicResponse(
                        opCode,
                        opCodeState,
                        fileID,
                        currentChecksum
                    )
                }
                REQUEST_TYPE.SYNC -> {
                    // falls back to sync state 3 when no value could be read
                    val syncState = ByteMapper.bytesToInt(value, 0) ?: SyncProtocolAccess.SYNC_FAIL

                    // Puts the single decoded state into a new SyncResponse's list of states.
                    val response = SyncResponse()
                    response.syncStates += syncState
                    response
                }
                else -> GattValue(ByteMapper.bytesToString(value))
            }
        } else {
            // With no requested type, the bytes are read as text, the same as the else branch.
            GattValue(ByteMapper.bytesToString(value))
        }
    }
}
