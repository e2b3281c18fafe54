/*
 * Judges a connection state change from the Android GATT callback. A connected state passes. A
 * disconnected state passes only with GATT_SUCCESS status; with any other status it is accepted
 * but carries an error code. Other states and other payloads are rejected. resultData is never
 * set, so callers read only checkedResponse.
 */
package com.lordetro.ewd_communication.communication.checker.result

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothProfile
import com.lordetro.ewd_communication.communication.StatusCode
import com.lordetro.ewd_communication.communication.checker.BaseChecker
import com.lordetro.ewd_communication.communication.result.ConnectionStateChangeResult
import com.lordetro.ewd_communication.model.InformationContainer

class GattConnectionResultChecker : BaseChecker() {

    override fun check(data: InformationContainer?): GattConnectionResultChecker {
        super.check(data)
        if (data?.data is ConnectionStateChangeResult) {
            when (data.data.state) {
                BluetoothProfile.STATE_DISCONNECTED -> {
                    when (data.data.status) {
                        // A disconnect reported with GATT_SUCCESS counts as an accepted outcome
                        // without an error code.
                        BluetoothGatt.GATT_SUCCESS -> { //0
                            checkedResponse = InformationContainer(data = true)
                        }
                        // Status 133 gets its own CONNECTION_GATT_ERROR code, separate from the
                        // generic CONNECTION_ERROR used for every other failure status.
                        133 -> {
                            checkedResponse = InformationContainer(StatusCode.CONNECTION_GATT_ERROR, true)
                        }
                        else -> {
                            checkedResponse = InformationContainer(StatusCode.CONNECTION_ERROR, true)
                        }
                    }
                }
                BluetoothProfile.STATE_CONNECTED -> {
                    checkedResponse = InformationContainer(data = true)
                }
                else -> {
                    // Intermediate states such as STATE_CONNECTING are not accepted.
                    checkedResponse = InformationContainer(data = false)
                }
            }
        } else {
            checkedResponse = InformationContainer(data = false)
        }
        return this
    }

}
