/*
 * Uses the same two steps as the collect variant but without collect settings: a read delayed by
 * 500 ms, then ReceiveReadOrNotification checking for waitForData. Results are forwarded upward
 * when the workflow finishes.
 */
package com.lordetro.ewd_communication.communication.workflow.read

import com.lordetro.ewd_communication.communication.REQUEST_TYPE
import com.lordetro.ewd_communication.communication.checker.result.ValueResultChecker
import com.lordetro.ewd_communication.communication.workflow.base.ActionWorkflowWithTimeout
import com.lordetro.ewd_communication.communication.workflow.base.BaseWorkflow
import com.lordetro.ewd_communication.model.InformationContainer

/**
 * numberOfExecutionLimit defaults to 15 and is handed to ActionWorkflowWithTimeout; the collect
 * variant passes none and so gets that base class's default.
 */
class AsynchronousWaitForValue(
    override val motherWorkflow: BaseWorkflow,
    val characteristic: String,
    waitForData: Any? = null,
    typeOfResponse: REQUEST_TYPE,
    numberOfExecutionLimit: Int = 15,
) : ActionWorkflowWithTimeout(motherWorkflow, numberOfExecutionLimit = numberOfExecutionLimit) {

    init {
        workflowStepList.add(ActionRead(this, characteristic, 500))
        val workflow = ReceiveReadOrNotification(this, characteristic, waitForData, typeOfResponse)
        workflow.checker =
            ValueResultChecker(
                characteristic,
                waitForData,
                typeOfResponse,
                false,
            )
        workflowStepList.add(workflow)
    }

    /**
     * Results are copied to the mother before super.onFinish runs.
     */
    override fun onFinish(data: InformationContainer) {
        results.forEach {
            motherWorkflow.addResult(it)
        }
        super.onFinish(data)
    }
}
