/*
 * Decodes raw bytes from a GATT characteristic into typed results, with a REQUEST_TYPE choosing
 * how. getValue acts only when the container's payload is a GattCallbackResult, and it passes that
 * characteristic's bytes to the private transform. getExpectedGattValue wraps a value that is
 * already decoded into a GattValue using the same type choice. The class keeps no state, so calls
 * can come in any order.
 */
package com.lordetro.ewd_communication.communication

import android.bluetooth.BluetoothGattCharacteristic

import com.lordetro.ewd_communication.communication.result.GattCallbackResult
import com.lordetro.ewd_communication.model.InformationContainer
import com.lordetro.ewd_communication.model.SmartReportLogEntry
import com.lordetro.ewd_communication.model.response.ControlCharacteristicResponse
import com.lordetro.ewd_communication.model.response.FWUControlCharacteristicResponse
import com.lordetro.ewd_communication.model.response.GattValue
import com.lordetro.ewd_communication.model.response.SmartReportLogEntryListResponse
import com.lordetro.ewd_communication.model.response.SyncResponse
import com.lordetro.ewd_communication.util.ByteMapper

import java.nio.ByteBuffer
import java.nio.ByteOrder

class GattValueHelper {

    /**
     * Returns null when the payload is any other type. A null characteristic sends null bytes on
     * to transform, which handles them case by case.
     */
    fun getValue(data: InformationContainer, typeOfCollection: REQUEST_TYPE?): Any? {
        if (data.data is GattCallbackResult) {
            return transform(data.data.characteristic?.value, typeOfCollection)
        }
        return null
    }

    fun getExpectedGattValue(value: Any, typeOfCollection: REQUEST_TYPE?): GattValue {
        when (typeOfCollection) {
            REQUEST_TYPE.STRING -> return GattValue(value)
            // True only when the string form is exactly "1"; for example "true" and "01" both give
            // false.
            REQUEST_TYPE.BOOLEAN -> return GattValue(value.toString() == "1")
            // Text that is not a number, such as "abc", makes toInt throw NumberFormatException.
            REQUEST_TYPE.INTEGER -> return GattValue(value.toString().toInt())
            REQUEST_TYPE.BYTE_ARRAY -> return GattValue(value)
            else -> {}
        }
        // A null type and every type not listed above wrap the value unchanged.
        return GattValue(value)
    }

    private fun transform(value: ByteArray?, typeOfCollection: REQUEST_TYPE?): Any? {
        when (typeOfCollection) {
            REQUEST_TYPE.STRING -> return GattValue(ByteMapper.bytesToString(value))
            // Reads only the first byte; an empty array makes get(0) throw.
            REQUEST_TYPE.BOOLEAN -> return GattValue(ByteMapper.byteToBoolean(value?.get(0)))
            REQUEST_TYPE.INTEGER -> return GattValue(ByteMapper.bytesToInt(value, 0))
            REQUEST_TYPE.BYTE_ARRAY -> return GattValue(value)
            REQUEST_TYPE.INTEGER_ARRAY -> return GattValue(ByteMapper.bytesToIntArray(value))
            REQUEST_TYPE.SMART_REPORT_LOG_ENTRY_ARRAY -> {
                if (value == null)
                    return null;
                val entries = mutableListOf<SmartReportLogEntry>()
                // Each entry takes 6 bytes: a 4-byte time, a 1-byte event and a 1-byte param, so
                // 12 bytes give two entries. The !! calls throw if ByteMapper returns null for a
                // field.
                val sublists = value.asList().chunked(6)
                for (i in sublists) {
                    val valueBytes = i.toByteArray()
                    val time = ByteMapper.bytesToInt(valueBytes, 0, 4)
                    val eventMessage = ByteMapper.bytesToInt(valueBytes, 4, 1)
                    val param = ByteMapper.bytesToInt(valueBytes, 5, 1)
                    entries.add(SmartReportLogEntry(time!!, eventMessage!!, param!!))
                }
                return SmartReportLogEntryListResponse(entries)
            }
            REQUEST_TYPE.OPCODE -> {
                var opCode = 0
                var responseCode = 0
                var progress = 0

                try {
                    // Reads little-endian, so bytes 01 00 00 00 give opCode 1. Null bytes make
                    // wrap throw, which the outer catch turns into all zeros. If only 4 bytes
                    // arrive, the inner catch keeps responseCode and progress at 0. If 8 bytes
                    // arrive, responseCode is read and progress stays 0.
                    val b = ByteBuffer.wrap(value)
                    b.order(ByteOrder.LITTLE_ENDIAN)
                    opCode = b.int
                    try {
                        responseCode = b.int
                        progress = b.int
                    } catch (e: Exception){
                        // missing trailing fields keep their defaults
                    }

                } catch (e: Exception) {
                    // unreadable value leaves all fields at 0
                }
                return ControlCharacteristicResponse(opCode, responseCode, progress)
            }
            REQUEST_TYPE.OPCODE_FWU -> {
                var opCode = 0
                var responseCode = 0
                var progress: Short = 0
                var buildVersion: Short = 0;
                try {
                    // Layout is two 4-byte ints and then two 2-byte shorts, 12 bytes in all.
                    // Shorter input keeps the unread trailing fields at 0, as in the OPCODE case.
                    val b = ByteBuffer.wrap(value)
                    b.order(ByteOrder.LITTLE_ENDIAN)
                    opCode = b.int
                    try {
                        responseCode = b.int
                        progress = b.short
                        buildVersion = b.short
                    } catch (e: Exception){
                        // missing trailing fields keep their defaults
                    }

                } catch (e: Exception) {
                    // unreadable value leaves all fields at 0
                }
                return FWUControlCharacteristicResponse(opCode, responseCode, progress, buildVersion)
            }
            REQUEST_TYPE.SYNC -> {
                // SYNC_FAIL is used whenever bytesToInt yields null.
                val syncState = ByteMapper.bytesToInt(value, 0) ?: SyncProtocolAccess.SYNC_FAIL
                val syncResponse = SyncResponse()
                syncResponse.syncStates.add(syncState)
                return syncResponse
            }
            else -> {}
        }
        // A null type and any type not handled above decode as a string.
        return GattValue(ByteMapper.bytesToString(value))
    }

}
