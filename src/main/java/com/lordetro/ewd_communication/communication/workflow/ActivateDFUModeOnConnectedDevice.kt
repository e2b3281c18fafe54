package com.lordetro.ewd_communication.communication.workflow

import com.lordetro.ewd_communication.BLEService
import com.lordetro.ewd_communication.communication.REQUEST_TYPE
import com.lordetro.ewd_communication.communication.workflow.base.ActionWorkflow
import com.lordetro.ewd_communication.communication.workflow.base.Disconnect
import com.lordetro.ewd_communication.communication.workflow.base.Workflow
import com.lordetro.ewd_communication.communication.workflow.connect.ReceiveDisconnect
import com.lordetro.ewd_communication.model.InformationContainer

/**
 * Sets the connected device to DFU mode and ends the connection.
 * @param motherWorkflow A workflow which contains this workflow.
 */
class ActivateDFUModeOnConnectedDevice(
    override val motherWorkflow: Workflow,
    val characteristic: String
) : ActionWorkflow(motherWorkflow), Disconnect {

    /**
     * The order of the steps is the execution order. The write must finish before the step that
     * waits for the device to drop the link.
     */
    init {
        workflowStepList.add(
            WriteValueOnConnectedDevice(
                motherWorkflow = this,
                characteristicUUID = characteristic,
                value = 1,
                requestType = REQUEST_TYPE.INTEGER,
                peerRequestType = REQUEST_TYPE.INTEGER,
                false
            )
        )
        // The workflow ends only once the device reports the disconnect.
        workflowStepList.add(ReceiveDisconnect(motherWorkflow = this))
    }

    /**
     * Disconnects and closes the BLEService before finishing.
     * @param data A data item.
     */
    override fun onFinish(data: InformationContainer) {
        // Disconnect comes before close, and both run before super.onFinish, so the connection is
        // released before the parent learns this workflow is finished.
        BLEService.disconnect()
        BLEService.close()
        super.onFinish(data)
    }
}
