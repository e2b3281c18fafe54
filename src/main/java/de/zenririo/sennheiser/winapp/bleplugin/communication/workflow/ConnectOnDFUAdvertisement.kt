/*
 * Connects to a device that advertises in DFU mode and then negotiates the MTU, as two steps
 * queued in workflowStepList.
 */
package de.zenririo.sennheiser.winapp.bleplugin.communication.workflow

import android.bluetooth.BluetoothDevice
import android.content.Context

import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base.ActionWorkflow
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base.Workflow
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.connect.Connect
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.mtusize.RequestMTUSize

class ConnectOnDFUAdvertisement(override val motherWorkflow: Workflow, context: Context, device: BluetoothDevice, characteristicRemoteAccess: String): ActionWorkflow(motherWorkflow) {

    init {
        this.workflowStepList.add(Connect(this, context, device, characteristicRemoteAccess))
        // The MTU request is queued after Connect because the exchange needs an open link; no
        // other connect workflow here requests an MTU.
        this.workflowStepList.add(RequestMTUSize(this))
    }
}
