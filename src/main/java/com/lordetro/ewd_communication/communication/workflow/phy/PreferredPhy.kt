/*
 * Runs the PHY negotiation as three ordered steps: a WaitWorkflow of 100 before the request, the
 * ActionSetPhy request itself, and ReceivePhyUpdate to check the reply.
 */
package com.lordetro.ewd_communication.communication.workflow.phy

import com.lordetro.ewd_communication.communication.workflow.base.ActionWorkflow
import com.lordetro.ewd_communication.communication.workflow.base.BaseWorkflow
import com.lordetro.ewd_communication.communication.workflow.base.WaitWorkflow

class PreferredPhy (override val motherWorkflow: BaseWorkflow): ActionWorkflow(motherWorkflow, 500){

    init {
        workflowStepList.add(WaitWorkflow(this, 100))
        workflowStepList.add(ActionSetPhy(this))
        workflowStepList.add(ReceivePhyUpdate(this))
    }
}
