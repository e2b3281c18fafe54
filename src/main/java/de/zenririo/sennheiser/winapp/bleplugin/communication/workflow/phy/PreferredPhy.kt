/*
 * Registers three child steps in this order: a 100 ms wait, the request for a 1M/2M preferred PHY,
 * then the check of the resulting PHY update.
 */
package de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.phy

import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base.ActionWorkflow
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base.BaseWorkflow
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base.WaitWorkflow

class PreferredPhy(
    override val motherWorkflow: BaseWorkflow
) : ActionWorkflow(motherWorkflow, 500) {

    init {
        workflowStepList.add(WaitWorkflow(this,100))
        workflowStepList.add(ActionSetPhy(this))
        workflowStepList.add(ReceivePhyUpdate(this))
    }

}
