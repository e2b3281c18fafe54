/*
 * Finishes as soon as it executes, so calling onExecute completes the step with the same data.
 */
package de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base

import de.zenririo.sennheiser.winapp.bleplugin.model.InformationContainer

abstract class ResultWorkflow(override val motherWorkflow: Workflow) : BaseWorkflow(motherWorkflow) {

    override fun onExecute(data: InformationContainer) {
        super.onExecute(data)
        setState(StepState.FINISHED, data)
    }
}
