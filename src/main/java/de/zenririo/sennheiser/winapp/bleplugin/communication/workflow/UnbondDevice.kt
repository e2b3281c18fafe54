/*
 * Removes the bond for one device address as a two-step workflow. The first step asks for the bond
 * with that address to be removed, and the second receives the outcome. The class is marked with
 * the Disconnect interface.
 */
package de.zenririo.sennheiser.winapp.bleplugin.communication.workflow

import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base.ActionWorkflow
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base.Disconnect
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base.Workflow
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.clearbond.ActionRemoveBondById
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.clearbond.ReceiveRemoveBond

class UnbondDevice(
    override val motherWorkflow: Workflow,
    deviceAddress: String
) : ActionWorkflow(motherWorkflow), Disconnect {
    init {
        workflowStepList.add(ActionRemoveBondById(this, deviceAddress))
        workflowStepList.add(ReceiveRemoveBond(this))
    }
}
