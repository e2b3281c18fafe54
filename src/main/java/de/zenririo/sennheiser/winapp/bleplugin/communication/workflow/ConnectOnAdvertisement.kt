/*
 * Connects to a device seen in an advertisement with a single Connect step, which gets the
 * context, the device and the remote-access characteristic unchanged; the step list is the same as
 * in the bonding-advertisement variant.
 */
package de.zenririo.sennheiser.winapp.bleplugin.communication.workflow

import android.bluetooth.BluetoothDevice
import android.content.Context

import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base.ActionWorkflow
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base.Workflow
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.connect.Connect

class ConnectOnAdvertisement(override val motherWorkflow: Workflow, context: Context, device: BluetoothDevice, characteristicRemoteAccess: String): ActionWorkflow(motherWorkflow) {

    init {
        this.workflowStepList.add(Connect(this, context, device, characteristicRemoteAccess))
    }

}
