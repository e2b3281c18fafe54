/*
 * Waits a fixed time and then finishes. Activation calls onExecute directly, which blocks the
 * calling thread for waitFor milliseconds and then sets FINISHED. For example, with waitFor 200
 * the caller is held for 200 ms.
 */
package de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base

import de.zenririo.sennheiser.winapp.bleplugin.LogHelper
import de.zenririo.sennheiser.winapp.bleplugin.model.InformationContainer

class WaitWorkflow(override val motherWorkflow: Workflow, private val waitFor: Long) : BaseWorkflow(motherWorkflow) {

    override fun onActive(data: InformationContainer) {
        super.onActive(data)
        onExecute(data)
    }

    override fun onExecute(data: InformationContainer) {
        LogHelper.logWorkflowMessage(this, "WAIT FOR $waitFor millis")

        Thread.sleep(waitFor)

        super.onExecute(data)
        setState(StepState.FINISHED, data)
    }

}
