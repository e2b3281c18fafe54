/*
 * Wraps the bond check as its single child step, so running it clears the local bond only when
 * ActionCheckBondStatus finds the device bonded.
 */
package de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.clearbond

import android.bluetooth.BluetoothDevice

import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base.ActionWorkflow
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base.BaseWorkflow

class RemoveLocalBonding(override val motherWorkflow: BaseWorkflow, device: BluetoothDevice) : ActionWorkflow(motherWorkflow) {
    init {
        workflowStepList.add(ActionCheckBondStatus(this, device))
    }
}
