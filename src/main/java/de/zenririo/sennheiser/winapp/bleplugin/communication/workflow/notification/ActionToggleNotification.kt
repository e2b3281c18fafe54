/*
 * A workflow step that tells BLEService to switch notifications for the named characteristic on or
 * off, then hands the unchanged input on via its base class.
 */
package de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.notification

import de.zenririo.sennheiser.winapp.bleplugin.BLEService
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base.ActionWorkflow
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base.BaseWorkflow
import de.zenririo.sennheiser.winapp.bleplugin.model.InformationContainer

class ActionToggleNotification(override val motherWorkflow: BaseWorkflow, val characteristic: String, val value: Boolean) : ActionWorkflow(motherWorkflow) {
    override fun onExecute(data: InformationContainer) {
        // AddNotification passes true here and RemoveNotification passes false.
        BLEService.toggleNotification(characteristic, value)
        super.onExecute(data)
    }
}
