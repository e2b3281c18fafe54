/*
 * Asks BLEService to remove the bond of the device found by the stored address, then passes the
 * incoming data on to the base ActionWorkflow handling.
 */
package de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.clearbond

import de.zenririo.sennheiser.winapp.bleplugin.BLEService
import de.zenririo.sennheiser.winapp.bleplugin.LogHelper
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base.ActionWorkflow
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base.BaseWorkflow
import de.zenririo.sennheiser.winapp.bleplugin.model.InformationContainer

class ActionRemoveBondById(override val motherWorkflow: BaseWorkflow, private val deviceAddress: String) : ActionWorkflow(motherWorkflow) {
    override fun onExecute(data: InformationContainer) {
        LogHelper.logWorkflowMessage(this, "REMOVE BOND")
        // The lookup and the removal happen at execute time, not at construction, so the device is
        // looked up by address only when this step runs.
        BLEService.removeBond(BLEService.getDeviceById(deviceAddress))
        super.onExecute(data)
    }
}
