/*
 * Turns an MTU change callback into a response. With GATT_SUCCESS the new MTU is wrapped in an
 * MTUSizeResponse in resultData and the check passes. Any other status is accepted with
 * CONNECTION_ERROR and no result data. Other payloads are rejected.
 */
package com.lordetro.ewd_communication.communication.checker.result

import android.bluetooth.BluetoothGatt
import com.lordetro.ewd_communication.communication.StatusCode
import com.lordetro.ewd_communication.communication.checker.BaseChecker
import com.lordetro.ewd_communication.communication.result.MTUChangedResult
import com.lordetro.ewd_communication.model.InformationContainer
import com.lordetro.ewd_communication.model.response.MTUSizeResponse

class MTUChangedResultChecker : BaseChecker() {

    override fun check(data: InformationContainer?): MTUChangedResultChecker {
        super.check(data)
        if (data?.data is MTUChangedResult) {
            if (data.data.status == BluetoothGatt.GATT_SUCCESS) {
                resultData = InformationContainer(data = MTUSizeResponse(data.data.mtu))
                checkedResponse = InformationContainer(data = true)
            } else {
                // Unlike the connection checkers, status 133 is not singled out here and falls
                // under CONNECTION_ERROR.
                checkedResponse = InformationContainer(StatusCode.CONNECTION_ERROR, true)
            }
        } else {
            checkedResponse = InformationContainer(data = false)
        }
        return this
    }

}
