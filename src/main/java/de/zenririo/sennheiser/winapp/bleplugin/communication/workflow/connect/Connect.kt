/*
 * Connects to a device in four ordered child steps: a GATT connection, a PHY step, service
 * discovery, and a write of "1" to the characteristic named by characteristicRemoteAccess. Service
 * discovery comes before the write because a GATT characteristic can only be written once services
 * are known. On activation, any existing connection is disconnected and closed first.
 */
package de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.connect

import android.bluetooth.BluetoothDevice
import android.content.Context

import de.zenririo.sennheiser.winapp.bleplugin.BLEService
import de.zenririo.sennheiser.winapp.bleplugin.communication.REQUEST_TYPE
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.WriteValueOnConnectedDevice
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base.ActionWorkflow
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base.BaseWorkflow
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.phy.Phy
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.servicediscovery.ServiceDiscovery
import de.zenririo.sennheiser.winapp.bleplugin.model.InformationContainer

class Connect(override val motherWorkflow: BaseWorkflow, val context: Context, val device: BluetoothDevice, characteristicRemoteAccess: String) :
    ActionWorkflow(motherWorkflow) {
    init {
        workflowStepList.add(GattConnect(this, context, device))
        workflowStepList.add(Phy(this))
        workflowStepList.add(ServiceDiscovery(this))
        // The value "1" is written with BOOLEAN as both the request and the response type.
        workflowStepList.add(WriteValueOnConnectedDevice(this, characteristicRemoteAccess, "1", REQUEST_TYPE.BOOLEAN, REQUEST_TYPE.BOOLEAN))
    }

    override fun onActive(data: InformationContainer) {
        // Disconnecting and closing before the base activation means the new connection attempt
        // does not start on top of a still-open GATT session.
        BLEService.disconnect()
        BLEService.close()
        super.onActive(data)
    }
}
