/*
 * Asks BLEService to remove the bond of a device object given at construction, then continues
 * through the base ActionWorkflow handling with the same data.
 */
package de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.clearbond

import android.bluetooth.BluetoothDevice

import de.zenririo.sennheiser.winapp.bleplugin.BLEService
import de.zenririo.sennheiser.winapp.bleplugin.LogHelper
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base.ActionWorkflow
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base.BaseWorkflow
import de.zenririo.sennheiser.winapp.bleplugin.model.InformationContainer

class ActionRemoveBondOnConnected(override val motherWorkflow: BaseWorkflow, private val device: BluetoothDevice?) : ActionWorkflow(motherWorkflow) {
    override fun onExecute(data: InformationContainer) {
        LogHelper.logWorkflowMessage(this, "REMOVE BOND")
        // The device is nullable and goes to BLEService.removeBond as given, without a check in
        // this class.
        BLEService.removeBond(device)
        super.onExecute(data)
    }
}
