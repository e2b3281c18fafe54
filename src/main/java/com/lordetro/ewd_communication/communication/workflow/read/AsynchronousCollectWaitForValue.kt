/*
 * Reads one characteristic after a 500 ms delay, then waits for its value through
 * ReceiveReadOrNotification, whose checker also names a second characteristic and type to collect.
 * Results gathered by that child, including COLLECT entries it adds to this workflow, are
 * forwarded to this workflow's own mother when it finishes.
 */
package com.lordetro.ewd_communication.communication.workflow.read

import com.lordetro.ewd_communication.communication.REQUEST_TYPE
import com.lordetro.ewd_communication.communication.checker.result.ValueResultChecker
import com.lordetro.ewd_communication.communication.workflow.base.ActionWorkflowWithTimeout
import com.lordetro.ewd_communication.communication.workflow.base.BaseWorkflow
import com.lordetro.ewd_communication.model.InformationContainer

class AsynchronousCollectWaitForValue(
    override val motherWorkflow: BaseWorkflow,
    val characteristic: String,
    waitForData: Any? = null,
    typeOfResponse: REQUEST_TYPE,
    characteristicToCollect: String,
    typeOfCollect: REQUEST_TYPE,
) : ActionWorkflowWithTimeout(motherWorkflow) {

    init {
        workflowStepList.add(ActionRead(this, characteristic, 500))
        val workflow = ReceiveReadOrNotification(this, characteristic, waitForData, typeOfResponse)
        // Replaces the checker built in ReceiveReadOrNotification's init, which passes true as the
        // fourth argument, with one that passes false plus the collect settings.
        workflow.checker =
            ValueResultChecker(
                characteristic,
                waitForData,
                typeOfResponse,
                false,
                characteristicToCollect,
                typeOfCollect,
            )
        workflowStepList.add(workflow)
    }

    override fun onFinish(data: InformationContainer) {
        results.forEach {
            motherWorkflow.addResult(it)
        }
        super.onFinish(data)
    }
}
