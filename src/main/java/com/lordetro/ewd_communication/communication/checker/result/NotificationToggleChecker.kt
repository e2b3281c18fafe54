/*
 * Checks a descriptor callback result. On GATT_SUCCESS the descriptor value is decoded by
 * GattValueHelper as a boolean and stored in resultData. Any other status is accepted with
 * CONNECTION_ERROR. Payloads that are not a DescriptorResult are rejected.
 */
package com.lordetro.ewd_communication.communication.checker.result

import android.bluetooth.BluetoothGatt
import com.lordetro.ewd_communication.communication.GattValueHelper
import com.lordetro.ewd_communication.communication.REQUEST_TYPE
import com.lordetro.ewd_communication.communication.StatusCode
import com.lordetro.ewd_communication.communication.checker.BaseChecker
import com.lordetro.ewd_communication.communication.result.DescriptorResult
import com.lordetro.ewd_communication.model.InformationContainer

class NotificationToggleChecker : BaseChecker() {

    override fun check(data: InformationContainer?): NotificationToggleChecker {
        super.check(data)
        if (data?.data is DescriptorResult) {
            if (data.data.status == BluetoothGatt.GATT_SUCCESS) {
                // The whole container, not just the payload, goes to the helper, which extracts
                // the value itself.
                val value = GattValueHelper().getValue(data, REQUEST_TYPE.BOOLEAN)
                resultData = InformationContainer(data = value)
                checkedResponse = InformationContainer(data = true)
            } else {
                checkedResponse = InformationContainer(StatusCode.CONNECTION_ERROR, true)
            }
        } else {
            checkedResponse = InformationContainer(data = false)
        }
        return this
    }

}
