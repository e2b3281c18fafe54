/*
 * A workflow step that sends an MTU size request through BLEService, then hands the same input on
 * via its base class.
 */
package de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.mtusize

import de.zenririo.sennheiser.winapp.bleplugin.BLEService
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base.ActionWorkflow
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base.BaseWorkflow
import de.zenririo.sennheiser.winapp.bleplugin.model.InformationContainer

class ActionRequestMTUSize(override val motherWorkflow: BaseWorkflow, private val mtuSizeRequested : Int) : ActionWorkflow(motherWorkflow) {
    override fun onExecute(data: InformationContainer) {
        // This only sends the request; the next step in RequestMTUSize, ReceiveRequestedMTUSize,
        // checks the reply.
        BLEService.requestMTU(mtuSizeRequested)
        super.onExecute(data)
    }

}
