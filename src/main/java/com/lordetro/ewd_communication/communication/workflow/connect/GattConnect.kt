/*
 * Splits a GATT connection into two steps under a timeout base class: ActionConnect issues the
 * connect request and ReceiveConnect checks the outcome.
 */
package com.lordetro.ewd_communication.communication.workflow.connect

import android.bluetooth.BluetoothDevice
import android.content.Context

import com.lordetro.ewd_communication.communication.workflow.base.ActionWorkflowWithTimeout
import com.lordetro.ewd_communication.communication.workflow.base.BaseWorkflow
import com.lordetro.ewd_communication.communication.workflow.connect.gattconnect.ActionConnect
import com.lordetro.ewd_communication.communication.workflow.connect.gattconnect.ReceiveConnect

internal class GattConnect(
    override val motherWorkflow: BaseWorkflow,
    val context: Context,
    val device: BluetoothDevice,
) : ActionWorkflowWithTimeout(motherWorkflow, 5000L, 5) {

    init {
        // ActionConnect must come first so that ReceiveConnect has a connect attempt to check.
        workflowStepList.add(ActionConnect(this, context, device))
        workflowStepList.add(ReceiveConnect(this))
    }
}
