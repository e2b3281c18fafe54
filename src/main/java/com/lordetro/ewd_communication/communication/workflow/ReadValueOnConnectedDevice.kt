/*
 * Reads one characteristic of the connected device as a two-step sub-workflow with timeout: a read
 * action on the characteristic, then a receive step that interprets the reply as typeOfResponse.
 * When it finishes, all of its collected results are copied into the parent workflow before the
 * base finish logic runs.
 */
package com.lordetro.ewd_communication.communication.workflow

import com.lordetro.ewd_communication.communication.REQUEST_TYPE
import com.lordetro.ewd_communication.communication.workflow.base.ActionWorkflowWithTimeout
import com.lordetro.ewd_communication.communication.workflow.base.Workflow
import com.lordetro.ewd_communication.communication.workflow.read.ActionRead
import com.lordetro.ewd_communication.communication.workflow.read.ReceiveRead
import com.lordetro.ewd_communication.model.InformationContainer

class ReadValueOnConnectedDevice(
    override val motherWorkflow: Workflow,
    val characteristic: String,
    val typeOfResponse: REQUEST_TYPE,
    optional: Boolean = true
    ) :
    ActionWorkflowWithTimeout(motherWorkflow) {

    init {
        workflowStepList += ActionRead(this, characteristic)
        // The optional flag is passed only to the receive step, not to the read action.
        workflowStepList += ReceiveRead(this, characteristic, typeOfResponse, optional)
    }

    override fun onFinish(data: InformationContainer) {
        for( result in results) {
            motherWorkflow.addResult(result)
        }

        super.onFinish(data)
    }
}
