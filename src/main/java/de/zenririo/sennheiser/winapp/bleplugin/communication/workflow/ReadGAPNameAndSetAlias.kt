/*
 * Reads the GAP device name characteristic as a string and then runs ActionSetAlias, in that order
 * on this workflow's step list. The read passes false as its last argument, and
 * ReadValueOnConnectedDevice copies its results into this workflow when it finishes.
 */
package de.zenririo.sennheiser.winapp.bleplugin.communication.workflow

import de.zenririo.sennheiser.winapp.bleplugin.BLEService
import de.zenririo.sennheiser.winapp.bleplugin.communication.REQUEST_TYPE
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base.ActionWorkflow
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base.Workflow
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.setalias.ActionSetAlias

class ReadGAPNameAndSetAlias(override val motherWorkflow: Workflow): ActionWorkflow(motherWorkflow)
{
    init
    {
        // workflow
        workflowStepList.add(ReadValueOnConnectedDevice(this, BLEService.CHARACTERISTIC_GAP_DEVICE_NAME_UUID.toString(), REQUEST_TYPE.STRING, false )) // gap device name
        workflowStepList.add(ActionSetAlias(this))
    }
}
