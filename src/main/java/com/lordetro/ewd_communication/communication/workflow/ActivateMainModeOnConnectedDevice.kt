package com.lordetro.ewd_communication.communication.workflow

import com.lordetro.ewd_communication.BLEService
import com.lordetro.ewd_communication.communication.REQUEST_TYPE
import com.lordetro.ewd_communication.communication.workflow.base.ActionWorkflow
import com.lordetro.ewd_communication.communication.workflow.base.Disconnect
import com.lordetro.ewd_communication.communication.workflow.base.Workflow
import com.lordetro.ewd_communication.communication.workflow.connect.ReceiveDisconnect
import com.lordetro.ewd_communication.model.InformationContainer

/**
 * Sets the connected device to main mode and ends the connection.
 * @param motherWorkflow A workflow which contains this workflow.
 */
class ActivateMainModeOnConnectedDevice(
    override val motherWorkflow: Workflow,
    val characteristic: String
) : ActionWorkflow(motherWorkflow), Disconnect {

    /**
     * Same layout as the DFU variant except for the written value: the write runs first, then the
     * workflow waits for the disconnect.
     */
    init {
        workflowStepList.add(
            WriteValueOnConnectedDevice(
                motherWorkflow = this,
                characteristicUUID = characteristic,
                value = 3,
                requestType = REQUEST_TYPE.INTEGER,
                peerRequestType = REQUEST_TYPE.INTEGER,
                false
            )
        )
        workflowStepList.add(ReceiveDisconnect(motherWorkflow = this))
    }

    /**
     * Disconnects and closes the BLEService before finishing.
     * @param data A data item.
     */
    override fun onFinish(data: InformationContainer) {
        // The BLEService is released before super.onFinish reports completion to the parent
        // workflow.
        BLEService.disconnect()
        BLEService.close()
        super.onFinish(data)
    }
}
