/*
 * Waits for a read or notification on one characteristic and routes it by the status the checker
 * assigns; the checker may require the value dataToReceive. SUCCESS passes the checked result to
 * the base step, and COLLECT only stores it on the mother workflow without advancing. RETRY and
 * connection errors reset the mother and ping the Supervisor, and any other status pings
 * WORKFLOW_ERROR.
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

class ReceiveReadOrNotification(
    override val motherWorkflow: BaseWorkflow,
    val characteristic: String,
    dataToReceive: Any? = null,
    typeOfResponse: REQUEST_TYPE,
) : ResultWorkflow(motherWorkflow) {

    init {
        // Parents such as AsynchronousWaitForValue overwrite this checker after construction.
        checker = ValueResultChecker(characteristic, dataToReceive, typeOfResponse, true)
    }

    override fun onExecute(data: InformationContainer) {
        val checked = checker?.check(data)
        // Non-true results and a null checker fall through silently, so data the checker does not
        // claim is ignored.
        if (checked?.checkedResponse?.data == true) {
            when (checked.checkedResponse.statusCode) {
                StatusCode.SUCCESS -> {
                    LogHelper.logWorkflowMessage(this, "RECEIVED: ${checked.resultData}")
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
                StatusCode.COLLECT -> {
                    LogHelper.logWorkflowMessage(this, "COLLECT: ${checked.resultData}")
                    // Stored directly on the mother, so a parent like
                    // AsynchronousCollectWaitForValue can gather several values before a SUCCESS
                    // arrives.
                    motherWorkflow.addResult(checked.resultData)
                }
                else -> {
                    Supervisor.ping(InformationContainer(StatusCode.WORKFLOW_ERROR, checked.checkedResponse.data ))
                }
            }
        }
    }

    /**
     * Any results held by this step are copied to the mother before the base finish logic runs.
     */
    override fun onFinish(data: InformationContainer) {
        results.forEach {
            motherWorkflow.addResult(it)
        }
        super.onFinish(data)
    }
}
