/*
 * A single step that asks BLEService for the given MTU and then continues through the base
 * onExecute. The new size is handled by a later step.
 */
package com.lordetro.ewd_communication.communication.workflow.mtusize

import com.lordetro.ewd_communication.BLEService
import com.lordetro.ewd_communication.communication.workflow.base.ActionWorkflow
import com.lordetro.ewd_communication.communication.workflow.base.BaseWorkflow
import com.lordetro.ewd_communication.model.InformationContainer

class ActionRequestMTUSize(
        override val motherWorkflow: BaseWorkflow,
        private val mtuSizeRequested: Int,
) : ActionWorkflow(motherWorkflow) {

    override fun onExecute(data: InformationContainer) {
        // The request is issued before the base onExecute runs, so the step moves on right after
        // asking.
        BLEService.requestMTU(mtuSizeRequested)
        super.onExecute(data)
    }
}
