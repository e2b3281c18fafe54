/*
 * Pairs an ActionRead of the characteristic, delayed by 500 ms, with a ReceiveReadOrNotification
 * judged by a ValueResultChecker that has no collect target. numberOfExecutionLimit, 15 by
 * default, is handed to ActionWorkflowWithTimeout. On finish, each gathered result is copied into
 * the parent workflow before the base onFinish runs.
 */
package de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.read

import de.zenririo.sennheiser.winapp.bleplugin.communication.REQUEST_TYPE
import de.zenririo.sennheiser.winapp.bleplugin.communication.checker.result.ValueResultChecker
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base.ActionWorkflowWithTimeout
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base.BaseWorkflow
import de.zenririo.sennheiser.winapp.bleplugin.model.InformationContainer

class AsynchronousWaitForValue(
    override val motherWorkflow: BaseWorkflow,
    val characteristic: String,
    waitForData: Any? = null,
    typeOfResponse: REQUEST_TYPE,
    numberOfExecutionLimit: Int = 15
) : ActionWorkflowWithTimeout(motherWorkflow, numberOfExecutionLimit = numberOfExecutionLimit) {

    init {
        workflowStepList.add(ActionRead(this, characteristic, 500))
        workflowStepList.add(ReceiveReadOrNotification(this, characteristic, waitForData, typeOfResponse).apply {
            checker = ValueResultChecker(characteristic, waitForData, typeOfResponse, false)
        })
    }

    override fun onFinish(data: InformationContainer) {
        for (result in results) {
            motherWorkflow.addResult(result)
        }

        super.onFinish(data)
    }
}
