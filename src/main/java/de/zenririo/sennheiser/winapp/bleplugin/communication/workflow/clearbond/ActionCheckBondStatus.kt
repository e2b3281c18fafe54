/*
 * Builds a bond-clearing sequence only when the given device is bonded at construction time: it
 * queues a removal action, a step that checks the removal result, and a 100 ms wait. If the device
 * is not bonded, nothing is queued and only a log line is written.
 */
package de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.clearbond

import android.bluetooth.BluetoothDevice

import de.zenririo.sennheiser.winapp.bleplugin.LogHelper
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base.ActionWorkflow
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base.BaseWorkflow
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base.WaitWorkflow

class ActionCheckBondStatus(override val motherWorkflow: BaseWorkflow, device: BluetoothDevice) :
    ActionWorkflow(motherWorkflow) {
    init {
        // The bond state is read once, here in init, so a change after construction does not alter
        // the queued steps.
        if (device.bondState == BluetoothDevice.BOND_BONDED) {
            LogHelper.logWorkflowMessage(this, "DEVICE IS BONDED")
            workflowStepList.add(ActionRemoveBondOnConnected(this, device))
            workflowStepList.add(ReceiveRemoveBond(this))
            workflowStepList.add(WaitWorkflow(this, 100))
        } else {
            LogHelper.logWorkflowMessage(this, "DEVICE IS NOT BONDED")
        }
    }
}
