/*
 * Builds a read-and-await pair: an ActionRead of the characteristic delayed by 500 ms, then a
 * ReceiveReadOrNotification. That step is judged by a ValueResultChecker which also names a
 * characteristic and request type to collect. When this step finishes, every result it gathered is
 * copied into the parent workflow before the base onFinish runs.
 */
package de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.read

import de.zenririo.sennheiser.winapp.bleplugin.communication.REQUEST_TYPE
import de.zenririo.sennheiser.winapp.bleplugin.communication.checker.result.ValueResultChecker
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base.ActionWorkflowWithTimeout
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base.BaseWorkflow
import de.zenririo.sennheiser.winapp.bleplugin.model.InformationContainer

class AsynchronousCollectWaitForValue(
    override val motherWorkflow: BaseWorkflow,
    val characteristic: String,
    waitForData: Any? = null,
    typeOfResponse: REQUEST_TYPE,
    characteristicToCollect: String,
    typeOfCollect: REQUEST_TYPE
) : ActionWorkflowWithTimeout(motherWorkflow) {

    init {
        workflowStepList.add(ActionRead(this, characteristic, 500))

        workflowStepList.add(
            ReceiveReadOrNotification(
                this,
                characteristic,
                waitForData,
                typeOfResponse
            ).apply {
                // Assigned inside apply after construction, so it replaces any checker the
                // ReceiveReadOrNotification constructor set up.
                checker = ValueResultChecker(
                    characteristic,
                    waitForData,
                    typeOfResponse,
                    false,
                    characteristicToCollect = characteristicToCollect,
                    typeOfCollect = typeOfCollect
                )
            }
        )
    }

    override fun onFinish(data: InformationContainer) {
        for (result in results) {
            motherWorkflow.addResult(result)
        }
        super.onFinish(data)
    }
}
