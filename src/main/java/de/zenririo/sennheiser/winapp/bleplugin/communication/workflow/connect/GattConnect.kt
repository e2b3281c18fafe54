/*
 * Groups the connect request and the step that judges its result under ActionWorkflowWithTimeout,
 * built with 5000 and 5 as its settings.
 */
package de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.connect

import android.bluetooth.BluetoothDevice
import android.content.Context

import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base.ActionWorkflowWithTimeout
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base.BaseWorkflow
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.connect.gattconnect.ActionConnect
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.connect.gattconnect.ReceiveConnect

class GattConnect(override val motherWorkflow: BaseWorkflow, val context: Context, val device: BluetoothDevice) : ActionWorkflowWithTimeout(motherWorkflow, 5000, 5) {
    init {
        // ActionConnect is added before ReceiveConnect so the request is issued before its result
        // is checked.
        workflowStepList.add(ActionConnect(this, context, device))
        workflowStepList.add(ReceiveConnect(this))
    }
}
