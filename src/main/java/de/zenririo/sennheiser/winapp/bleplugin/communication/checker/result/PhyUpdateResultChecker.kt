/*
 * Evaluates a PHY update from a PhyUpdateResult by its status. Success and
 * GATT_REQUEST_NOT_SUPPORTED both set resultData to true, but the unsupported case also tags
 * checkedResponse with RETRY; other statuses carry CONNECTION_ERROR without touching resultData.
 * Non-PhyUpdateResult payloads give false.
 */
package de.zenririo.sennheiser.winapp.bleplugin.communication.checker.result

import android.bluetooth.BluetoothGatt
import de.zenririo.sennheiser.winapp.bleplugin.communication.StatusCode
import de.zenririo.sennheiser.winapp.bleplugin.communication.checker.BaseChecker
import de.zenririo.sennheiser.winapp.bleplugin.communication.result.PhyUpdateResult
import de.zenririo.sennheiser.winapp.bleplugin.model.InformationContainer

class PhyUpdateResultChecker : BaseChecker() {

    override fun check(data: InformationContainer?): PhyUpdateResultChecker {

        super.check(data)
        val phyUpdateResult = data?.data

        val result = if (phyUpdateResult is PhyUpdateResult) {

            when (phyUpdateResult.status) {
                // Processing done
                BluetoothGatt.GATT_SUCCESS -> {
                    resultData = InformationContainer(data = true)
                    InformationContainer(data = true)
                }

                // Phy update not supported by the device
                BluetoothGatt.GATT_REQUEST_NOT_SUPPORTED -> {
                    // resultData is true here as on success, so only the RETRY code tells the two
                    // outcomes apart.
                    resultData = InformationContainer(data = true)
                    InformationContainer(statusCode = StatusCode.RETRY, data = true)
                }

                else -> {
                    // Other failures leave resultData at its previous value.
                    InformationContainer(statusCode = StatusCode.CONNECTION_ERROR, data = true)
                }
            }
        } else {
            InformationContainer(data = false)
        }
        checkedResponse = result
        return this
    }
}
