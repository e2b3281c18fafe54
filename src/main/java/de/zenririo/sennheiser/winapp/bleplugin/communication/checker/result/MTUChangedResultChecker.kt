/*
 * Reads the result of an MTU change. A MTUChangedResult with a successful status puts the new size
 * into resultData as an MTUSizeResponse; any other status is accepted but tagged CONNECTION_ERROR.
 */
package de.zenririo.sennheiser.winapp.bleplugin.communication.checker.result

import android.bluetooth.BluetoothGatt
import de.zenririo.sennheiser.winapp.bleplugin.communication.StatusCode
import de.zenririo.sennheiser.winapp.bleplugin.communication.checker.BaseChecker
import de.zenririo.sennheiser.winapp.bleplugin.communication.result.MTUChangedResult
import de.zenririo.sennheiser.winapp.bleplugin.model.InformationContainer
import de.zenririo.sennheiser.winapp.bleplugin.model.response.MTUSizeResponse

class MTUChangedResultChecker : BaseChecker() {

    override fun check(data: InformationContainer?): MTUChangedResultChecker {
        super.check(data)
        val mtuChangedResult = data?.data

        val result = if (mtuChangedResult is MTUChangedResult) {

            // A failed status still gives data = true, so the result counts as a matched response
            // carrying an error code rather than an unmatched payload.
            if (mtuChangedResult.status != BluetoothGatt.GATT_SUCCESS) {
                InformationContainer(statusCode = StatusCode.CONNECTION_ERROR, data = true)
            } else {
                resultData = InformationContainer(data = MTUSizeResponse(mtuChangedResult.mtu))
                InformationContainer(data = true)
            }
        } else {
            InformationContainer(data = false)
        }
        checkedResponse = result
        return this
    }
}
