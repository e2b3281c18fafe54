/*
 * Removes the bond of a device looked up by its stored address when the step executes, then passes
 * the incoming data unchanged to the base onExecute.
 */
package com.lordetro.ewd_communication.communication.workflow.clearbond

import com.lordetro.ewd_communication.BLEService
import com.lordetro.ewd_communication.LogHelper
import com.lordetro.ewd_communication.communication.workflow.base.ActionWorkflow
import com.lordetro.ewd_communication.communication.workflow.base.BaseWorkflow
import com.lordetro.ewd_communication.model.InformationContainer

class ActionRemoveBondById(override val motherWorkflow: BaseWorkflow, private val deviceAddress: String) : ActionWorkflow(motherWorkflow) {
    override fun onExecute(data: InformationContainer) {
        LogHelper.logWorkflowMessage(this, "REMOVE BOND")
        // The lookup happens at execute time rather than in the constructor, so only the address
        // is needed when the step is built.
        val device = BLEService.getDeviceById(deviceAddress)
        BLEService.removeBond(device)
        super.onExecute(data)
    }
}
