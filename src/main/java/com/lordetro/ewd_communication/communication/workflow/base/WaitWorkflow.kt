/*
 * A step that, on activation, blocks the calling thread for waitFor milliseconds and then marks
 * itself FINISHED. Nothing else runs on that thread meanwhile.
 */
package com.lordetro.ewd_communication.communication.workflow.base

import com.lordetro.ewd_communication.LogHelper.logWorkflowMessage
import com.lordetro.ewd_communication.model.InformationContainer

class WaitWorkflow(override val motherWorkflow: Workflow, private val waitFor: Long) :
    BaseWorkflow(motherWorkflow) {

    override fun onActive(data: InformationContainer) {
        super.onActive(data)
        onExecute(data)
    }

    override fun onExecute(data: InformationContainer) {
        logWorkflowMessage("WAIT FOR $waitFor millis")
        Thread.sleep(waitFor)
        super.onExecute(data)
        setState(StepState.FINISHED, data)
    }
}
