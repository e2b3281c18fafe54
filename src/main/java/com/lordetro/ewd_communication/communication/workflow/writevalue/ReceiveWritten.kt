/*
 * Waits for the confirmation of a characteristic write, using a value checker built from the
 * expected characteristic, value and response type. On success it may first return the written
 * value to the supervisor, then advances the workflow. Retry and GATT connection errors reset the
 * mother workflow and ping the supervisor, and any other status is reported as a workflow error.
 */
package com.lordetro.ewd_communication.communication.workflow.writevalue

import com.lordetro.ewd_communication.LogHelper
import com.lordetro.ewd_communication.communication.REQUEST_TYPE
import com.lordetro.ewd_communication.communication.StatusCode
import com.lordetro.ewd_communication.communication.checker.result.ValueResultChecker
import com.lordetro.ewd_communication.communication.workflow.Supervisor
import com.lordetro.ewd_communication.communication.workflow.base.BaseWorkflow
import com.lordetro.ewd_communication.communication.workflow.base.ResultWorkflow
import com.lordetro.ewd_communication.communication.workflow.base.WriteGattResponse
import com.lordetro.ewd_communication.model.InformationContainer
import com.lordetro.ewd_communication.model.response.GattResponse
import com.lordetro.ewd_communication.model.response.GattValue

class ReceiveWritten(
    override val motherWorkflow: BaseWorkflow,
    override val characteristic: String,
    override val value: Any?,
    override val typeOfResponse: REQUEST_TYPE,
    override val returnWrittenValue: Boolean
) : ResultWorkflow(motherWorkflow), WriteGattResponse {

    init {
        // The checker is fixed at construction, so the expected characteristic and value stay the
        // same for the life of this step.
        checker = ValueResultChecker(characteristic, value, typeOfResponse, false)
    }

    override fun onExecute(data: InformationContainer) {
        val check = checker?.check(data)
        // Input is ignored unless the checker's response carries data exactly true; in that case
        // nothing is logged, advanced or reported.
        if (check?.checkedResponse != null && check.checkedResponse.data == true) {
            when (check.checkedResponse?.statusCode) {
                StatusCode.SUCCESS -> {
                    LogHelper.logWorkflowMessage(this, "WRITTEN RECEIVED ${check.resultData}")
                    // This local shadows the method parameter, so everything below works on the
                    // checked result rather than the raw input.
                    val data = check.resultData
                    // The value is returned only when requested and when the result is a
                    // GattResponse holding a GattValue; the RETURN ping is sent before the
                    // workflow advances.
                    if(returnWrittenValue && data.data is GattResponse && data.data.value is GattValue) {
                        val returnData = data.data.value.value
                        Supervisor.ping(
                            InformationContainer(
                                statusCode = StatusCode.RETURN,
                                returnData
                            )
                        )
                    }

                    super.onExecute(data)
                }
                // retry: reset the mother workflow and let the supervisor continue
                StatusCode.RETRY -> {
                    LogHelper.errorWorkflowMessage(this, "${check.checkedResponse?.statusCode} -${check.checkedResponse}")
                    motherWorkflow.reset(motherWorkflow)
                    Supervisor.ping()
                }
                // GATT connection error: reset the mother workflow and let the supervisor continue
                StatusCode.CONNECTION_GATT_ERROR -> {
                    LogHelper.errorWorkflowMessage(this, "${check.checkedResponse?.statusCode} -${check.checkedResponse}")
                    motherWorkflow.reset(motherWorkflow)
                    Supervisor.ping()
                }
                // default algorithm error for unknown errors
                else -> {
                    // Unlike the other error branches, this one neither logs nor resets the mother
                    // workflow.
                    Supervisor.ping(
                        InformationContainer(
                            StatusCode.WORKFLOW_ERROR,
                            check.checkedResponse?.data
                        )
                    )
                }
            }
        }
    }

    override fun onFinish(data: InformationContainer) {

        LogHelper.logWorkflowMessage(this, "RESULT CHARACTERISTIC WRITTEN")

        super.onFinish(data)
    }

}
