package com.lordetro.ewd_communication.communication.workflow

import com.lordetro.ewd_communication.communication.REQUEST_TYPE
import com.lordetro.ewd_communication.communication.workflow.base.ActionWorkflow
import com.lordetro.ewd_communication.communication.workflow.base.Workflow

/**
 * Reads the GAP name and sets it as alias, then writes the customer UUID to the given
 * characteristic of the connected device.
 * @param motherWorkflow A workflow which contains this workflow.
 * @param customerUUIDCharacteristic The characteristic UUID through which the customer UUID can be written.
 * @param customerUUID The customer UUID which is written on the [customerUUIDCharacteristic]
 */
class BondOnConnectedDevice(
    override val motherWorkflow: Workflow,
    customerUUIDCharacteristic: String,
    customerUUID: String
) : ActionWorkflow(motherWorkflow) {
    /**
     * The alias step comes first, so the customer UUID is written only after the GAP name has been
     * read.
     */
    init {
        workflowStepList.add(ReadGAPNameAndSetAlias(this))
        workflowStepList.add(
            WriteValueOnConnectedDevice(
                motherWorkflow = this,
                characteristicUUID = customerUUIDCharacteristic,
                value = customerUUID,
                requestType = REQUEST_TYPE.INTEGER,
                peerRequestType = REQUEST_TYPE.INTEGER
            )
        )
    }
}
