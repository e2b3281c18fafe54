package com.lordetro.ewd_communication.communication.workflow

import android.bluetooth.BluetoothDevice
import android.content.Context

import com.lordetro.ewd_communication.communication.workflow.base.ActionWorkflow
import com.lordetro.ewd_communication.communication.workflow.base.Workflow
import com.lordetro.ewd_communication.communication.workflow.connect.Connect
import com.lordetro.ewd_communication.communication.workflow.mtusize.RequestMTUSize

/**
 * The ConnectOnDFUAdvertisement will connect to the device.
 * After this it will request the MTU size.
 * @param motherWorkflow A workflow which contains this workflow.
 */
class ConnectOnDFUAdvertisement(
    override val motherWorkflow: Workflow,
    context: Context,
    device: BluetoothDevice,
    characteristicRemoteAccess: String
) : ActionWorkflow(motherWorkflow) {
    /**
     * The MTU request is queued after Connect, so StepController activates it only once the
     * connection step is no longer INACTIVE.
     */
    init {
        workflowStepList.add(
            Connect(
                motherWorkflow = this,
                context = context,
                device = device,
                characteristicRemoteAccess = characteristicRemoteAccess
            )
        )
        // There is no further step, so this workflow completes after the MTU size request
        // completes.
        workflowStepList.add(RequestMTUSize(motherWorkflow = this))
    }
}
