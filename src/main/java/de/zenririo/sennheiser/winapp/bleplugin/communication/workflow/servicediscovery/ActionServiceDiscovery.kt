/*
 * Asks the GATT connection held by BLEService to start service discovery, then continues through
 * the base ActionWorkflow.
 */
package de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.servicediscovery

import de.zenririo.sennheiser.winapp.bleplugin.BLEService
import de.zenririo.sennheiser.winapp.bleplugin.LogHelper
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base.ActionWorkflow
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base.BaseWorkflow
import de.zenririo.sennheiser.winapp.bleplugin.model.InformationContainer

class ActionServiceDiscovery(override val motherWorkflow:BaseWorkflow): ActionWorkflow(motherWorkflow) {

    override fun onExecute(data: InformationContainer) {
        LogHelper.logWorkflowMessage(this,"CALL SERVICE DISCOVERY")
        // discoverServices only starts an asynchronous discovery and its Boolean result is
        // ignored; if bluetoothGatt is null the call is skipped, but super.onExecute still runs.
        BLEService.bluetoothGatt?.discoverServices()
        super.onExecute(data)
    }
}
