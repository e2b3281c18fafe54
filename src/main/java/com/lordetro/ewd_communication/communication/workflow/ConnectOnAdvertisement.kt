/*
 * Builds an action workflow whose only step is Connect, given the context, device and
 * remote-access characteristic UUID passed in here.
 */
package com.lordetro.ewd_communication.communication.workflow

import android.bluetooth.BluetoothDevice
import android.content.Context

import com.lordetro.ewd_communication.communication.workflow.base.ActionWorkflow
import com.lordetro.ewd_communication.communication.workflow.base.Workflow
import com.lordetro.ewd_communication.communication.workflow.connect.Connect

/**
 * The ConnectOnAdvertisement will connect to the device.
 * @param motherWorkflow A workflow which contains this workflow.
 */
class ConnectOnAdvertisement(
    override val motherWorkflow: Workflow,
    context: Context,
    device: BluetoothDevice,
    characteristicRemoteAccess: String
) : ActionWorkflow(motherWorkflow) {
    init {
        // This workflow, not motherWorkflow, is the step's parent; as the only step,
        // StepController.control starts it with next and runs onExecute once it is FINISHED.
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
