/*
 * Decides what a pending GATT request should do with one incoming callback result. check first
 * reads the GATT status, which only a CharacteristicResult carries, and turns a failure into a
 * connection error. Otherwise it compares the callback's characteristic UUID, ignoring case, with
 * the target characteristic and then with the optional characteristic to collect. On a match it
 * decodes the value through GattValueHelper and passes it to setResultData. The verdict always
 * goes to setCheckedResponse, and check returns the checker itself.
 */
package de.zenririo.sennheiser.winapp.bleplugin.communication.checker.result

import android.bluetooth.BluetoothGatt.GATT_SUCCESS

import de.zenririo.sennheiser.winapp.bleplugin.LogHelper
import de.zenririo.sennheiser.winapp.bleplugin.communication.GattValueHelper
import de.zenririo.sennheiser.winapp.bleplugin.communication.REQUEST_TYPE
import de.zenririo.sennheiser.winapp.bleplugin.communication.StatusCode
import de.zenririo.sennheiser.winapp.bleplugin.communication.checker.BaseChecker
import de.zenririo.sennheiser.winapp.bleplugin.communication.result.CharacteristicResult
import de.zenririo.sennheiser.winapp.bleplugin.communication.result.GattCallbackResult
import de.zenririo.sennheiser.winapp.bleplugin.model.InformationContainer
import de.zenririo.sennheiser.winapp.bleplugin.model.response.GattResponse

/**
 * dataToReceive and typeOfResponse must both be set for a value comparison. notMatchingRetry then
 * decides whether a mismatch asks for a retry or ends the check. characteristicToCollect is
 * decoded with typeOfCollect.
 */
class ValueResultChecker(
    val characteristic: String,
    private val dataToReceive: Any? = null,
    private val typeOfResponse: REQUEST_TYPE? = null,
    private val notMatchingRetry: Boolean,
    private val characteristicToCollect: String? = null,
    private val typeOfCollect: REQUEST_TYPE? = null
) : BaseChecker() {
    override fun check(data: InformationContainer?): ValueResultChecker {
        super.check(data)
        val resultChecker = run {
            // Null data, or data that is not a GattCallbackResult, skips all checks and gives data
            // = false at the final else.
            if (data?.data is GattCallbackResult) {
                // check if status code is not SUCCESS
                val status = if (data.data is CharacteristicResult) {
                    data.data.status
                } else {
                    // A CharacteristicChangedResult has no status field, so it always counts as a
                    // success here.
                    GATT_SUCCESS
                }
                if (status != GATT_SUCCESS) {
                    // 133 is the generic GATT error
                    InformationContainer(if (status == 133) StatusCode.CONNECTION_GATT_ERROR else StatusCode.CONNECTION_ERROR, true)
                } else {
                    val characteristic = data.data.characteristic
                    // Both sides are uppercased, so "0000abcd-…" in the constructor matches a UUID
                    // that prints as "0000ABCD-…".
                    if (characteristic != null && characteristic.uuid.toString().uppercase() == this.characteristic.uppercase()) {
                        // value response
                        val value = GattValueHelper().getValue(data, typeOfResponse)
                        LogHelper.verboseLogWorkflowMessage(this::class.simpleName.toString(), value.toString())
                        // The decoded value is stored before the comparison, so the caller gets it
                        // even when the result is a retry or a mismatch.
                        setResultData(
                            InformationContainer(
                                data = GattResponse(
                                    this.characteristic,
                                    value
                                )
                            )
                        )
                        if (dataToReceive != null && typeOfResponse != null) {
                            // stop or retry?
                            LogHelper.verboseLogWorkflowMessage(this::class.simpleName.toString(), "equal: " + value?.equals(dataToReceive))
                            LogHelper.workflowMessage(this::class.simpleName.toString(), "Expected: $dataToReceive")
                            LogHelper.workflowMessage(this::class.simpleName.toString(), "Actual:   $value")
                            // A null value never equals dataToReceive, so it counts as a mismatch.
                            val isEqualResult = (value?.equals(dataToReceive) == true)
                            // If equal, the result is SUCCESS with true. If not equal with
                            // notMatchingRetry set, it is RETRY with true. If not equal without
                            // notMatchingRetry, it is SUCCESS with false.
                            val statusCode = if (!isEqualResult && notMatchingRetry) StatusCode.RETRY else StatusCode.SUCCESS
                            return@run InformationContainer(
                                statusCode,
                                ((!isEqualResult && notMatchingRetry) || isEqualResult)
                            )
                        } else {
                            // state change response
                            return@run InformationContainer(data = true)
                        }
                    } else if (characteristicToCollect != null && characteristic != null && characteristic.uuid.toString().uppercase() == characteristicToCollect.uppercase()) {
                        // The collected value is decoded with typeOfCollect but stored under
                        // this.characteristic, not under the collected UUID.
                        val value = GattValueHelper().getValue(data, typeOfCollect)
                        setResultData(
                            InformationContainer(
                                StatusCode.COLLECT,
                                GattResponse(
                                    characteristic = this.characteristic,
                                    data = value
                                )
                            )
                        )
                        return@run InformationContainer(
                            StatusCode.COLLECT,
                            true
                        )
                    } else {
                        // A callback for any other characteristic gives false, so unrelated
                        // notifications leave the check unfinished.
                        return@run InformationContainer(data = false)
                    }
                }
            } else {
                InformationContainer(data = false)
            }
        }
        // return@run leaves only the run block, so every branch reaches this call and the result
        // is always recorded.
        setCheckedResponse(resultChecker)
        return this
    }
}
