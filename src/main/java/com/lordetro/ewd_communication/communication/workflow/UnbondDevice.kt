/*
 * Removes a device's bond and then waits. A given address takes precedence and removes the bond by
 * id. Otherwise the bond is removed through the connected device, using the device argument, which
 * may itself be null. A step that receives the bond-removed result follows, and after it a wait
 * step of 200L.
 */
package com.lordetro.ewd_communication.communication.workflow

import android.bluetooth.BluetoothDevice

import com.lordetro.ewd_communication.communication.workflow.base.ActionWorkflow
import com.lordetro.ewd_communication.communication.workflow.base.Disconnect
import com.lordetro.ewd_communication.communication.workflow.base.WaitWorkflow
import com.lordetro.ewd_communication.communication.workflow.base.Workflow
import com.lordetro.ewd_communication.communication.workflow.clearbond.ActionRemoveBondById
import com.lordetro.ewd_communication.communication.workflow.clearbond.ActionRemoveBondOnConnected
import com.lordetro.ewd_communication.communication.workflow.clearbond.ReceiveRemoveBond

class UnbondDevice(
    override val motherWorkflow: Workflow,
    deviceAddress: String? = null,
    device: BluetoothDevice? = null
) : ActionWorkflow(motherWorkflow), Disconnect {
    init {
        if (deviceAddress != null) {
            workflowStepList.add(ActionRemoveBondById(this, deviceAddress))
        } else {
            workflowStepList.add(ActionRemoveBondOnConnected(this, device))
        }
        workflowStepList.add(ReceiveRemoveBond(this))
        workflowStepList.add(WaitWorkflow(this, 200L))
    }

}
