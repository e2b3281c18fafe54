/*
 * Reads the device's bond state once, when the step is built. Only a bonded device gets child
 * steps, added in this order: remove the bond, then ReceiveRemoveBond to take the checked removal
 * result, then a WaitWorkflow given 100L.
 */
package com.lordetro.ewd_communication.communication.workflow.clearbond

import android.bluetooth.BluetoothDevice

import com.lordetro.ewd_communication.LogHelper
import com.lordetro.ewd_communication.communication.workflow.base.ActionWorkflow
import com.lordetro.ewd_communication.communication.workflow.base.BaseWorkflow
import com.lordetro.ewd_communication.communication.workflow.base.WaitWorkflow

class ActionCheckBondStatus(override val motherWorkflow: BaseWorkflow, device: BluetoothDevice) : ActionWorkflow(motherWorkflow) {
    init {
        // The state is sampled here in init, so a bond that changes after construction is not seen
        // by this step.
        val bondState = device.bondState
        if (bondState == BluetoothDevice.BOND_BONDED) {
            LogHelper.logWorkflowMessage(this, "DEVICE IS BONDED")
            workflowStepList.add(ActionRemoveBondOnConnected(this, device))
            workflowStepList.add(ReceiveRemoveBond(this))
            workflowStepList.add(WaitWorkflow(this, 100L))
        } else {
            // No steps are queued, so no removal is attempted for a device that is not bonded.
            LogHelper.logWorkflowMessage(this, "DEVICE IS NOT BONDED")
        }
    }
}
