/*
 * Asks the active Bluetooth GATT connection to start service discovery as one step of a workflow,
 * then hands the same input on to the base action handling.
 */
package com.lordetro.ewd_communication.communication.workflow.servicediscovery

import com.lordetro.ewd_communication.BLEService
import com.lordetro.ewd_communication.LogHelper
import com.lordetro.ewd_communication.communication.workflow.base.ActionWorkflow
import com.lordetro.ewd_communication.communication.workflow.base.BaseWorkflow
import com.lordetro.ewd_communication.model.InformationContainer

class ActionServiceDiscovery(override val motherWorkflow: BaseWorkflow) : ActionWorkflow(motherWorkflow) {

    override fun onExecute(data: InformationContainer) {
        LogHelper.logWorkflowMessage(this, "CALL SERVICE DISCOVERY")
        // Discovery runs asynchronously; with no GATT connection the safe call skips it, yet the
        // step still proceeds.
        BLEService.bluetoothGatt?.discoverServices()
        super.onExecute(data)
    }

}
