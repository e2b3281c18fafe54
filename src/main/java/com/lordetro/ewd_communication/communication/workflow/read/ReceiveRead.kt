/*
 * Handles an incoming read response for one characteristic. The checker, built with no expected
 * value, decides whether the data concerns this step and which status applies. SUCCESS can return
 * the raw GATT value to the Supervisor before passing the checked result to the base step. RETRY
 * and connection errors reset the mother workflow and ping the Supervisor without advancing the
 * step.
 */
package com.lordetro.ewd_communication.communication.workflow.read

import com.lordetro.ewd_communication.LogHelper
import com.lordetro.ewd_communication.communication.REQUEST_TYPE
import com.lordetro.ewd_communication.communication.StatusCode
import com.lordetro.ewd_communication.communication.checker.result.ValueResultChecker
import com.lordetro.ewd_communication.communication.workflow.Supervisor
import com.lordetro.ewd_communication.communication.workflow.base.BaseWorkflow
import com.lordetro.ewd_communication.communication.workflow.base.ResultWorkflow
import com.lordetro.ewd_communication.model.InformationContainer
import com.lordetro.ewd_communication.model.response.GattResponse
import com.lordetro.ewd_communication.model.response.GattValue

class ReceiveRead(
    override val motherWorkflow: BaseWorkflow,
    val characteristic: String,
    val typeOfResponse: REQUEST_TYPE,
    private val andReturn: Boolean = true,
) : ResultWorkflow(motherWorkflow) {


    init {
        checker = ValueResultChecker(characteristic, null, typeOfResponse, true)
    }

    override fun onExecute(data: InformationContainer) {
        val checked = checker?.check(data)
        // Anything other than exactly true, including a missing checker, makes this call do
        // nothing, so responses the checker does not claim are ignored.
        if (checked?.checkedResponse?.data == true) {
            when (checked.checkedResponse.statusCode) {
                StatusCode.SUCCESS -> {
                    LogHelper.logWorkflowMessage(this, "READ RECEIVED")
                    val response = checked.resultData.data
                    if (andReturn) {
                        // The RETURN ping happens only when the result data is a GattResponse
                        // whose value is a GattValue; otherwise nothing is returned, yet
                        // super.onExecute still runs.
                        if (response is GattResponse) {
                            if (response.value is GattValue)
                                Supervisor.ping(
                                    InformationContainer(
                                        StatusCode.RETURN,
                                        response.value.value
                                    )
                                )
                        }
                    }
                    super.onExecute(checked.resultData)
                }
                StatusCode.RETRY -> {
                    LogHelper.errorWorkflowMessage(
                        this,
                        "${checked.checkedResponse.statusCode}" + " -" + checked.checkedResponse
                    )
                    reset(motherWorkflow)
                    Supervisor.ping()
                }
                StatusCode.CONNECTION_GATT_ERROR -> {
                    LogHelper.errorWorkflowMessage(
                        this,
                        "${checked.checkedResponse.statusCode}" + " -" + checked.checkedResponse
                    )
                    reset(motherWorkflow)
                    Supervisor.ping()
                }
                else -> {
                    // Inside this branch checkedResponse.data is always true, so that is the
                    // WORKFLOW_ERROR payload; reset is not called here.
                    Supervisor.ping(
                        InformationContainer(
                            StatusCode.WORKFLOW_ERROR,
                            checked.checkedResponse.data
                        )
                    )
                }
            }
        }
    }

}
