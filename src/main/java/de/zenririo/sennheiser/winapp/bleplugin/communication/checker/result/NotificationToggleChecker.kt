/*
 * Evaluates a DescriptorResult by its status. On success a boolean value is extracted from the
 * same container through GattValueHelper and stored in resultData; any other status is accepted
 * with CONNECTION_ERROR and leaves resultData unchanged.
 */
package de.zenririo.sennheiser.winapp.bleplugin.communication.checker.result

import android.bluetooth.BluetoothGatt
import de.zenririo.sennheiser.winapp.bleplugin.communication.GattValueHelper
import de.zenririo.sennheiser.winapp.bleplugin.communication.REQUEST_TYPE
import de.zenririo.sennheiser.winapp.bleplugin.communication.StatusCode
import de.zenririo.sennheiser.winapp.bleplugin.communication.checker.BaseChecker
import de.zenririo.sennheiser.winapp.bleplugin.communication.result.DescriptorResult
import de.zenririo.sennheiser.winapp.bleplugin.model.InformationContainer

class NotificationToggleChecker  : BaseChecker() {
    override fun check(data: InformationContainer?): NotificationToggleChecker {
        super.check(data)

        val result = when (val descriptorResult = data?.data) {
            is DescriptorResult -> {
                if (descriptorResult.status  == BluetoothGatt.GATT_SUCCESS) {
                    // The whole container, not just the payload, is passed to the helper together
                    // with REQUEST_TYPE.BOOLEAN.
                    val origValue = GattValueHelper().getValue(data = data, typeOfCollection = REQUEST_TYPE.BOOLEAN)
                    resultData = InformationContainer(data = origValue)
                    InformationContainer(data = true)
                } else {
                    InformationContainer(statusCode = StatusCode.CONNECTION_ERROR, data = true)
                }
            }
            else -> {
                // Any non-descriptor payload, including null, is not a match.
                InformationContainer(data = false)
            }
        }
        checkedResponse = result
        return this
    }
}
