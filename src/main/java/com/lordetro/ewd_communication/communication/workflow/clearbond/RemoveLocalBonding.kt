/*
 * Builds the local bond removal as one child step, ActionCheckBondStatus, which decides from the
 * device's bond state whether any removal steps follow.
 */
package com.lordetro.ewd_communication.communication.workflow.clearbond

import android.bluetooth.BluetoothDevice

import com.lordetro.ewd_communication.communication.workflow.base.ActionWorkflow
import com.lordetro.ewd_communication.communication.workflow.base.BaseWorkflow

class RemoveLocalBonding(override val motherWorkflow: BaseWorkflow, device: BluetoothDevice) : ActionWorkflow(motherWorkflow) {

    init {
        // ActionCheckBondStatus reads the bond state in its own init, so the check runs while this
        // step is being built.
        workflowStepList.add(ActionCheckBondStatus(this, device))
    }
}
