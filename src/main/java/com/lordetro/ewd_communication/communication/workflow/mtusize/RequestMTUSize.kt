package com.lordetro.ewd_communication.communication.workflow.mtusize

import com.lordetro.ewd_communication.communication.workflow.base.ActionWorkflowWithTimeout
import com.lordetro.ewd_communication.communication.workflow.base.Workflow

/**
 * Request to change the MTU size
 *
 * @param motherWorkflow The mother workflow
 * @param mtuSizeRequested The requested MTU size
 */
class RequestMTUSize(
        override val motherWorkflow: Workflow,
        mtuSizeRequested: Int = 0xf7,
) : ActionWorkflowWithTimeout(motherWorkflow) {

    /**
     * Order matters here: the request is sent first, and then the result step waits for the MTU
     * changed callback.
     */
    init {
        workflowStepList.add(ActionRequestMTUSize(this, mtuSizeRequested))
        workflowStepList.add(ReceiveRequestedMTUSize(this))
    }
}
