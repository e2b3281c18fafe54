/*
 * Asks a connected device to disconnect itself by writing the string "1" as a BOOLEAN request to
 * the given characteristic, then waits for the disconnect.
 */
package de.zenririo.sennheiser.winapp.bleplugin.communication.workflow

import de.zenririo.sennheiser.winapp.bleplugin.communication.REQUEST_TYPE
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base.ActionWorkflow
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base.Disconnect
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base.Workflow
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.connect.ReceiveDisconnect

/**
 * Unlike the two mode-activation workflows, this class does not override onFinish, so
 * BLEService.disconnect and close are not called here.
 */
class DisconnectOnConnectedDevice(override val motherWorkflow: Workflow, val characteristic: String): ActionWorkflow(motherWorkflow), Disconnect {

    init {
        this.workflowStepList.add(WriteValueOnConnectedDevice(this, characteristic, "1", REQUEST_TYPE.BOOLEAN, REQUEST_TYPE.BOOLEAN, false))
        this.workflowStepList.add(ReceiveDisconnect(this))
    }
}
