package com.lordetro.ewd_communication.communication.workflow

import com.lordetro.ewd_communication.communication.REQUEST_TYPE
import com.lordetro.ewd_communication.communication.workflow.base.ActionWorkflow
import com.lordetro.ewd_communication.communication.workflow.base.Disconnect
import com.lordetro.ewd_communication.communication.workflow.base.Workflow
import com.lordetro.ewd_communication.communication.workflow.connect.ReceiveDisconnect

/**
 * Writes a boolean true on a given characteristic and disconnects the bluetooth connection.
 * @param motherWorkflow A workflow which contains this workflow.
 */
class DisconnectOnConnectedDevice(
    override val motherWorkflow: Workflow,
    val characteristic: String
) : ActionWorkflow(motherWorkflow), Disconnect {

    /**
     * The write goes before ReceiveDisconnect, so the workflow waits for the device to drop the
     * link.
     */
    init {
        // The arguments are positional: characteristic, value "1" as a string, BOOLEAN request and
        // peer request types, then false.
        workflowStepList.add(WriteValueOnConnectedDevice(this, characteristic, "1", REQUEST_TYPE.BOOLEAN, REQUEST_TYPE.BOOLEAN, false))
        workflowStepList.add(ReceiveDisconnect(motherWorkflow = this))
    }
}
