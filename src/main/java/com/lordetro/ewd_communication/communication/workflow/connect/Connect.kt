/*
 * Builds the connection workflow. It adds four steps in this order: a GATT connect, a Phy step,
 * service discovery, and a write of "1" to the characteristic named by characteristicRemoteAccess.
 * When the workflow becomes active, it first disconnects and closes the shared BLEService
 * connection, then hands control to the base class.
 */
package com.lordetro.ewd_communication.communication.workflow.connect

import android.bluetooth.BluetoothDevice
import android.content.Context

import com.lordetro.ewd_communication.BLEService
import com.lordetro.ewd_communication.communication.REQUEST_TYPE
import com.lordetro.ewd_communication.communication.workflow.WriteValueOnConnectedDevice
import com.lordetro.ewd_communication.communication.workflow.base.ActionWorkflow
import com.lordetro.ewd_communication.communication.workflow.base.BaseWorkflow
import com.lordetro.ewd_communication.communication.workflow.phy.Phy
import com.lordetro.ewd_communication.communication.workflow.servicediscovery.ServiceDiscovery
import com.lordetro.ewd_communication.model.InformationContainer

internal class Connect(
    override val motherWorkflow: BaseWorkflow,
    val context: Context,
    val device: BluetoothDevice,
    characteristicRemoteAccess: String
) : ActionWorkflow(motherWorkflow) {

    init {
        workflowStepList.add(GattConnect(this, context, device))
        workflowStepList.add(Phy(this))
        workflowStepList.add(ServiceDiscovery(this))
        // The value and both type arguments are fixed here; only the target characteristic comes
        // from the constructor.
        workflowStepList.add(
            WriteValueOnConnectedDevice(
                this,
                characteristicRemoteAccess,
                "1",
                REQUEST_TYPE.BOOLEAN,
                REQUEST_TYPE.BOOLEAN,
            )
        )
    }

    /**
     * Disconnect and close run before super.onActive, so any earlier GATT session is torn down
     * before the base class activates its steps.
     */
    override fun onActive(data: InformationContainer) {
        BLEService.disconnect()
        BLEService.close()
        super.onActive(data)
    }
}
