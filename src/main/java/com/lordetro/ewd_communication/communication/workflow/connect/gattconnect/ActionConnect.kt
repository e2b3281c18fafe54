/*
 * Starts a GATT connection to the given device through BLEService, logs the device address, and
 * then lets the base class continue.
 */
package com.lordetro.ewd_communication.communication.workflow.connect.gattconnect

import android.bluetooth.BluetoothDevice
import android.content.Context

import com.lordetro.ewd_communication.BLEService
import com.lordetro.ewd_communication.LogHelper
import com.lordetro.ewd_communication.communication.workflow.base.ActionWorkflow
import com.lordetro.ewd_communication.communication.workflow.base.BaseWorkflow
import com.lordetro.ewd_communication.model.InformationContainer

internal class ActionConnect(
    override val motherWorkflow: BaseWorkflow,
    private val context: Context,
    private val device: BluetoothDevice
) : ActionWorkflow(motherWorkflow) {

    override fun onExecute(data: InformationContainer) {
        LogHelper.logWorkflowMessage(this , "CONNECT TO DEVICE: ${device.address}")
        // The connect request is issued before super.onExecute; its outcome is checked by the
        // following ReceiveConnect step.
        BLEService.connect(context, device)
        super.onExecute(data)
    }
}
