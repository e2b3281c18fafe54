/*
 * Bonds with a connected device in two queued steps: first it reads the GAP name to set an alias,
 * then it writes the customer UUID to the given characteristic.
 */
package de.zenririo.sennheiser.winapp.bleplugin.communication.workflow

import de.zenririo.sennheiser.winapp.bleplugin.communication.REQUEST_TYPE
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base.ActionWorkflow
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base.Workflow

class BondOnConnectedDevice(override val motherWorkflow: Workflow, customerUUIDCharacteristic: String, customerUUID: String): ActionWorkflow(motherWorkflow) {

    init {
        this.workflowStepList.add(ReadGAPNameAndSetAlias(this@BondOnConnectedDevice))
        // The trailing flag that other workflows set to false is left out here, so the step's
        // default value is used.
        this.workflowStepList.add(WriteValueOnConnectedDevice(this@BondOnConnectedDevice, customerUUIDCharacteristic, customerUUID, REQUEST_TYPE.INTEGER, REQUEST_TYPE.INTEGER))
    }

}
