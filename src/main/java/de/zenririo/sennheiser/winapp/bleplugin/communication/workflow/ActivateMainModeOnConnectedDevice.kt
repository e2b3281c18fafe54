/*
 * Returns a connected device to main mode by writing the integer 3 to the given characteristic,
 * then waiting for the device to drop the link; the two steps sit in workflowStepList in that
 * order.
 */
package de.zenririo.sennheiser.winapp.bleplugin.communication.workflow

import de.zenririo.sennheiser.winapp.bleplugin.BLEService
import de.zenririo.sennheiser.winapp.bleplugin.communication.REQUEST_TYPE
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base.ActionWorkflow
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base.Disconnect
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base.Workflow
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.connect.ReceiveDisconnect
import de.zenririo.sennheiser.winapp.bleplugin.model.InformationContainer

class ActivateMainModeOnConnectedDevice(override val motherWorkflow: Workflow, val characteristic: String) : ActionWorkflow(motherWorkflow), Disconnect {

    init {
        this.workflowStepList.add(WriteValueOnConnectedDevice(this,characteristic,3,REQUEST_TYPE.INTEGER,REQUEST_TYPE.INTEGER,false))
        this.workflowStepList.add(ReceiveDisconnect(this))
    }

    override fun onFinish(data: InformationContainer) {
        // Teardown mirrors the DFU-mode workflow: BLEService disconnects and closes the connection
        // first, and only then does super.onFinish receive the data.
        BLEService.disconnect()
        BLEService.close()
        super.onFinish(data)
    }
}
