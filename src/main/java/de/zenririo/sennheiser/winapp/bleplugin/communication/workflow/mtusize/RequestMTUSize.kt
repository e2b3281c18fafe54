/*
 * Groups the MTU request and its reply check into a timed workflow that runs them in that order;
 * the requested size is 247 unless the caller passes another.
 */
package de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.mtusize

import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base.ActionWorkflowWithTimeout
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base.Workflow

class RequestMTUSize(override val motherWorkflow: Workflow, mtuSizeRequested : Int = 247) : ActionWorkflowWithTimeout(motherWorkflow) {
    init {
        workflowStepList.add(ActionRequestMTUSize(this,mtuSizeRequested))
        workflowStepList.add(ReceiveRequestedMTUSize(this))
    }
}
