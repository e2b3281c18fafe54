/*
 * Reads the GAP device name as a string from the connected device and then runs ActionSetAlias, as
 * two steps queued on this workflow.
 */
package com.lordetro.ewd_communication.communication.workflow

import com.lordetro.ewd_communication.BLEService
import com.lordetro.ewd_communication.communication.REQUEST_TYPE
import com.lordetro.ewd_communication.communication.workflow.base.ActionWorkflow
import com.lordetro.ewd_communication.communication.workflow.base.Workflow
import com.lordetro.ewd_communication.communication.workflow.setalias.ActionSetAlias

/**
 * Workflow to read the GAP device name and set the alias
 */
class ReadGAPNameAndSetAlias(
    override val motherWorkflow: Workflow
) : ActionWorkflow(motherWorkflow) {

    /**
     * The read is created with optional = false. ActionSetAlias is added after the read and is
     * given only this workflow as its argument.
     */
    init {
        //Read GAP device name
        workflowStepList.add(
            ReadValueOnConnectedDevice(
                this@ReadGAPNameAndSetAlias,
                BLEService.CHARACTERISTIC_GAP_DEVICE_NAME_UUID.toString(),
                REQUEST_TYPE.STRING,
                optional = false,
            )
        )
        //Set Alias
        workflowStepList.add(
            ActionSetAlias(this@ReadGAPNameAndSetAlias)
        )

    }


}
