/*
 * A step that marks itself FINISHED as soon as it executes, handing the data to BaseWorkflow's
 * finish handling.
 */
package com.lordetro.ewd_communication.communication.workflow.base

import com.lordetro.ewd_communication.model.InformationContainer

abstract class ResultWorkflow(override val motherWorkflow: Workflow) :
    BaseWorkflow(motherWorkflow) {

    override fun onExecute(data: InformationContainer) {
        super.onExecute(data)
        setState(StepState.FINISHED, data)
    }

}
