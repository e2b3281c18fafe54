/*
 * Interprets a connection state change from a ConnectionStateChangeResult. A connected state or a
 * clean disconnect yields a plain true checkedResponse; a disconnect with an error status yields
 * true tagged CONNECTION_GATT_ERROR for status 133 or CONNECTION_ERROR otherwise. Other states and
 * other payloads yield false, and resultData is never set.
 */
package de.zenririo.sennheiser.winapp.bleplugin.communication.checker.result

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothProfile
import de.zenririo.sennheiser.winapp.bleplugin.communication.StatusCode
import de.zenririo.sennheiser.winapp.bleplugin.communication.checker.BaseChecker
import de.zenririo.sennheiser.winapp.bleplugin.communication.result.ConnectionStateChangeResult
import de.zenririo.sennheiser.winapp.bleplugin.model.InformationContainer

class GattConnectionResultChecker : BaseChecker() {

    override fun check(data: InformationContainer?): GattConnectionResultChecker {
        super.check(data)
        val connectionStateChangeResult = data?.data

        val result = if (connectionStateChangeResult is ConnectionStateChangeResult) {
            // Only the disconnected state inspects status; a connected state is accepted whatever
            // its status.
            when (connectionStateChangeResult.state) {
                BluetoothProfile.STATE_DISCONNECTED -> {
                    when (connectionStateChangeResult.status) {
                        BluetoothGatt.GATT_SUCCESS -> {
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
                BluetoothProfile.STATE_CONNECTED -> { // Connection
                    InformationContainer(data = true)
                }
                else -> {
                    // Intermediate states such as STATE_CONNECTING or STATE_DISCONNECTING are not
                    // treated as a response, so the result is false.
                    InformationContainer(data = false)
                }
            }
        } else {
            InformationContainer(data = false)
        }

        checkedResponse = result
        return this
    }
}
