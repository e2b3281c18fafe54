/*
 * Matches a characteristic callback against an expected characteristic UUID and, optionally, an
 * expected value, comparing the UUID text without regard to case. For a matching characteristic
 * the value is decoded by GattValueHelper into a GattResponse in resultData. If both dataToReceive
 * and typeOfResponse are given, the value is compared and the outcome is mapped to SUCCESS or
 * RETRY. A second characteristic can be collected along the way and is reported with the COLLECT
 * code. Status 133 and other failures map to connection error codes.
 */
package com.lordetro.ewd_communication.communication.checker.result

import android.bluetooth.BluetoothGatt
import com.lordetro.ewd_communication.LogHelper
import com.lordetro.ewd_communication.communication.GattValueHelper
import com.lordetro.ewd_communication.communication.REQUEST_TYPE
import com.lordetro.ewd_communication.communication.StatusCode
import com.lordetro.ewd_communication.communication.checker.BaseChecker
import com.lordetro.ewd_communication.communication.result.CharacteristicResult
import com.lordetro.ewd_communication.communication.result.GattCallbackResult
import com.lordetro.ewd_communication.model.InformationContainer
import com.lordetro.ewd_communication.model.response.GattResponse

class ValueResultChecker(val characteristic: String,
                         private val dataToReceive: Any? = null,
                         private val typeOfResponse: REQUEST_TYPE? = null,
                         private val notMatchingRetry: Boolean,
                         private val characteristicToCollect: String? = null,
                         private val typeOfCollect: REQUEST_TYPE? = null) : BaseChecker() {

    override fun check(data: InformationContainer?): ValueResultChecker {
        super.check(data)
        if (data?.data is GattCallbackResult) {
            // Only CharacteristicResult carries a status; other GattCallbackResult types are
            // treated as GATT_SUCCESS and go straight to the UUID match.
            var status = BluetoothGatt.GATT_SUCCESS
            if (data.data is CharacteristicResult) {
                status = data.data.status
            }
            when (status) {
                BluetoothGatt.GATT_SUCCESS -> {
                    if (data.data.characteristic?.uuid?.toString()?.uppercase() ==
                            characteristic.uppercase()) {
                        val value = GattValueHelper().getValue(data, typeOfResponse)
                        // Every decoded value is logged verbosely before any comparison.
                        LogHelper.verboseLogWorkflowMessage(this::class.simpleName.toString(), value.toString())
                        resultData = InformationContainer(data = GattResponse(characteristic, value))
                        // Without both an expected value and a response type, any value from the
                        // right characteristic is accepted.
                        if (dataToReceive != null && typeOfResponse != null) {
                            LogHelper.verboseLogWorkflowMessage(
                                    this::class.simpleName.toString(), "equal: ${value?.equals(dataToReceive)}")

                            LogHelper.workflowMessage(this::class.simpleName.toString(), "Expected: $dataToReceive")
                            LogHelper.workflowMessage(this::class.simpleName.toString(), "Actual:   $value")

                            val equal = (value == dataToReceive)

                            // Outcome table: equal gives SUCCESS with true; not equal with
                            // notMatchingRetry gives RETRY with true; not equal without retry
                            // gives SUCCESS with false. A mismatch is therefore rejected only when
                            // retries are off.
                            val statusCode = if ((equal==false)&&(notMatchingRetry)) { StatusCode.RETRY }
                                             else StatusCode.SUCCESS

                            val msg = if ((equal==true)||( (equal==false)&&(notMatchingRetry) )) { true }
                                      else false

                            checkedResponse = InformationContainer(statusCode, msg)
                            return this
                        } else {
                            checkedResponse = InformationContainer(data = true)
                            return this
                        }
                    } else if ((characteristicToCollect != null) && (data.data.characteristic?.uuid?.toString()?.uppercase() ==
                                characteristicToCollect.uppercase())) {
                        val value = GattValueHelper().getValue(data, typeOfCollect)
                        // The response is tagged with the main characteristic string, not
                        // characteristicToCollect, although its value is decoded with
                        // typeOfCollect.
                        resultData = InformationContainer(StatusCode.COLLECT,
                                GattResponse(characteristic, value))
                        checkedResponse = InformationContainer(StatusCode.COLLECT, true)
                        return this
                    } else {
                        // A callback for an unrelated characteristic is rejected and falls through
                        // to the final return.
                        checkedResponse = InformationContainer(data = false)
                    }
                }
                133 -> {
                    checkedResponse = InformationContainer(StatusCode.CONNECTION_GATT_ERROR, true)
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
