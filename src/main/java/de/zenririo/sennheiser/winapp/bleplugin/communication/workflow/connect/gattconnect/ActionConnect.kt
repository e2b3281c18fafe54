package de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.connect.gattconnect

import android.bluetooth.BluetoothDevice
import android.content.Context

import de.zenririo.sennheiser.winapp.bleplugin.BLEService
import de.zenririo.sennheiser.winapp.bleplugin.LogHelper
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base.ActionWorkflow
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base.BaseWorkflow
import de.zenririo.sennheiser.winapp.bleplugin.model.InformationContainer

/**
 * Class to implement a command to connect to given bluetooth gatt device
 *
 * @param motherWorkflow parent command
 * @param device bluetooth gatt device to connect to
 */
class ActionConnect(override val motherWorkflow: BaseWorkflow, private val context: Context, private val device: BluetoothDevice) : ActionWorkflow(motherWorkflow){

    /**
     * Starts the GATT connection and then hands the same data on unchanged, so the result of the
     * connect arrives later through a separate step rather than here.
     */
    override fun onExecute(data: InformationContainer) {
        LogHelper.logWorkflowMessage(this, "CONNECT TO DEVICE: ${device.address}")
        // The log line above prints the device address before the call, so it still appears if the
        // connect call fails.
        BLEService.connect(context, device)
        super.onExecute(data)
    }
}
