/*
 * Judges whether a disconnect has finished, from either a connection state change or a timeout. A
 * still-connected state is rejected. A disconnected state is accepted, with a code that depends on
 * the GATT status. A TimeoutResult is accepted and carries TIMEOUT. Only a disconnect with
 * GATT_SUCCESS writes resultData.
 */
package com.lordetro.ewd_communication.communication.checker.result

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothProfile
import com.lordetro.ewd_communication.communication.StatusCode
import com.lordetro.ewd_communication.communication.checker.BaseChecker
import com.lordetro.ewd_communication.communication.result.ConnectionStateChangeResult
import com.lordetro.ewd_communication.communication.result.TimeoutResult
import com.lordetro.ewd_communication.model.InformationContainer

class GattDisconnectionResultChecker : BaseChecker() {

    override fun check(data: InformationContainer?): GattDisconnectionResultChecker {
        super.check(data)
        if (data?.data is ConnectionStateChangeResult) {
            when (data.data.state) {
                // Reporting false while the link is still connected leaves the disconnect
                // unconfirmed.
                BluetoothProfile.STATE_CONNECTED -> {
                    checkedResponse = InformationContainer(data = false)
                }
                BluetoothProfile.STATE_DISCONNECTED -> {
                    when (data.data.status) {
                        BluetoothGatt.GATT_SUCCESS -> { //0
                            resultData = InformationContainer(data = true)
                            checkedResponse = InformationContainer(data = true)
                        }
                        // Status 19 is accepted like status 0, but it leaves resultData untouched,
                        // so on a fresh instance resultData stays the default empty container.
                        19 -> { //0x13, connection terminated by the remote device
                            checkedResponse = InformationContainer(data = true)
                        }
                        133 -> {
                            checkedResponse = InformationContainer(StatusCode.CONNECTION_GATT_ERROR, true)
                        }
                        else -> {
                            checkedResponse = InformationContainer(StatusCode.CONNECTION_ERROR, true)
                        }
                    }
                }
                else -> {
                    checkedResponse = InformationContainer(data = false)
                }
            }
        } else if (data?.data is TimeoutResult) {
            // A timeout is accepted rather than rejected, so it ends the check with a TIMEOUT code
            // instead of a silent false.
            checkedResponse = InformationContainer(StatusCode.TIMEOUT, true)
        } else {
            checkedResponse = InformationContainer(data = false)
        }
        return this
    }

}
