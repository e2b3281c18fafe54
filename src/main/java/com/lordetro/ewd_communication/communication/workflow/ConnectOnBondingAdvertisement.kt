package com.lordetro.ewd_communication.communication.workflow

import android.bluetooth.BluetoothDevice
import android.content.Context

import com.lordetro.ewd_communication.communication.workflow.base.ActionWorkflow
import com.lordetro.ewd_communication.communication.workflow.base.Workflow
import com.lordetro.ewd_communication.communication.workflow.connect.Connect

/**
 * The ConnectOnBondingAdvertisement will connect to the device.
 * @param motherWorkflow A workflow which contains this workflow.
 * @param context A context to access application-specific resources, e.g. to connect to the bluetooth service.
 * @param device The discovered device.
 * @param characteristicRemoteAccess The UUID for the characteristic remote access.
 */
class ConnectOnBondingAdvertisement(
    override val motherWorkflow: Workflow,
    context: Context,
    device: BluetoothDevice,
    characteristicRemoteAccess: String
) : ActionWorkflow(motherWorkflow) {
    /**
     * It is structurally identical to ConnectOnAdvertisement. Only the workflow type differs,
     * which lets callers tell the two cases apart.
     */
    init {
        // This workflow finishes once its single Connect step is FINISHED and StepController then
        // executes it.
        workflowStepList.add(
            Connect(
                motherWorkflow = this,
                context = context,
                device = device,
                characteristicRemoteAccess = characteristicRemoteAccess
            )
        )
    }
}
