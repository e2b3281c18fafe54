/*
 * Removes the bond of a device object given at construction when the step executes, then passes
 * the incoming data to the base onExecute.
 */
package com.lordetro.ewd_communication.communication.workflow.clearbond

import android.bluetooth.BluetoothDevice

import com.lordetro.ewd_communication.BLEService
import com.lordetro.ewd_communication.LogHelper
import com.lordetro.ewd_communication.communication.workflow.base.ActionWorkflow
import com.lordetro.ewd_communication.communication.workflow.base.BaseWorkflow
import com.lordetro.ewd_communication.model.InformationContainer

/**
 * Unlike ActionRemoveBondById, no lookup is done: the device is held directly, may be null, and is
 * handed to removeBond as given.
 */
class ActionRemoveBondOnConnected(override val motherWorkflow: BaseWorkflow, private val device: BluetoothDevice?) : ActionWorkflow(motherWorkflow) {

    override fun onExecute(data: InformationContainer) {
        LogHelper.logWorkflowMessage(this, "REMOVE BOND")
        BLEService.removeBond(device)
        super.onExecute(data)
    }
}
