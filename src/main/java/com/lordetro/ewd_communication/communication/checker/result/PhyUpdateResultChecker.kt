package com.lordetro.ewd_communication.communication.checker.result

import android.bluetooth.BluetoothGatt
import com.lordetro.ewd_communication.communication.StatusCode
import com.lordetro.ewd_communication.communication.checker.BaseChecker
import com.lordetro.ewd_communication.communication.result.PhyUpdateResult
import com.lordetro.ewd_communication.model.InformationContainer

/**
 * Success passes, a PHY update the device does not support asks for a retry, and every other
 * status is a connection error.
 */
class PhyUpdateResultChecker : BaseChecker() {

    override fun check(data: InformationContainer?): PhyUpdateResultChecker {
        super.check(data)
        if (data?.data is PhyUpdateResult) {
            when (data.data.status) {
                BluetoothGatt.GATT_SUCCESS -> {
                    resultData = InformationContainer(data = true)
                    checkedResponse = InformationContainer(data = true)
                }
                BluetoothGatt.GATT_REQUEST_NOT_SUPPORTED -> {
                    // resultData is still set when the update is not supported, so a caller that
                    // retries can tell the outcome apart from an error.
                    resultData = InformationContainer(data = true)
                    checkedResponse = InformationContainer(StatusCode.RETRY, true)
                }
                else -> {
                    checkedResponse = InformationContainer(StatusCode.CONNECTION_ERROR, true)
                }
            }
        } else {
            checkedResponse = InformationContainer(data = false)
        }
        return this
    }

}
