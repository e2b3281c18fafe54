/*
 * Interprets the outcome of a disconnect. A ConnectionStateChangeResult in the disconnected state
 * yields a true checkedResponse, tagged CONNECTION_GATT_ERROR for status 133 and CONNECTION_ERROR
 * for statuses other than success and 19; a TimeoutResult yields true tagged TIMEOUT. A
 * still-connected state, other states and other payloads yield false.
 */
package de.zenririo.sennheiser.winapp.bleplugin.communication.checker.result

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothProfile
import de.zenririo.sennheiser.winapp.bleplugin.communication.StatusCode
import de.zenririo.sennheiser.winapp.bleplugin.communication.checker.BaseChecker
import de.zenririo.sennheiser.winapp.bleplugin.communication.result.ConnectionStateChangeResult
import de.zenririo.sennheiser.winapp.bleplugin.communication.result.TimeoutResult
import de.zenririo.sennheiser.winapp.bleplugin.model.InformationContainer

class GattDisconnectionResultChecker : BaseChecker() {

    override fun check(data: InformationContainer?): GattDisconnectionResultChecker {
        super.check(data)
        val connectionStateChangeResult = data?.data

        val result = when (connectionStateChangeResult) {
            is ConnectionStateChangeResult -> {
                when (connectionStateChangeResult.state) {
                    // Still connected means the disconnect has not happened yet, so this is not
                    // accepted.
                    BluetoothProfile.STATE_CONNECTED -> {
                        InformationContainer(data = false)
                    }
                    BluetoothProfile.STATE_DISCONNECTED -> {
                        when (connectionStateChangeResult.status) {
                            BluetoothGatt.GATT_SUCCESS -> {
                                // Only a successful status writes resultData; every other branch
                                // leaves it at its prior value.
                                resultData = InformationContainer(data = true)
                                InformationContainer(data = true)
                            }
                            // Status 19 is accepted untagged like success but, unlike it, leaves
                            // resultData unset.
                            19 -> { // Geräte getrennt
                                InformationContainer(data = true)
                            }
                            133 -> {
                                InformationContainer(statusCode = StatusCode.CONNECTION_GATT_ERROR, data = true)
                            }
                            else -> {
                                InformationContainer(statusCode = StatusCode.CONNECTION_ERROR, data = true)
                            }
                        }
                    }
                    else -> {
                        InformationContainer(data = false)
                    }
                }
            }
            is TimeoutResult -> {
                // A timeout is accepted as an answer as well, but tagged TIMEOUT so it is not
                // mistaken for a clean disconnect.
                InformationContainer(statusCode = StatusCode.TIMEOUT, data = true)
            }
            else -> {
                InformationContainer(data = false)
            }
        }
        checkedResponse = result
        return this
    }
}
