/*
 * Asks BLEService to switch notifications on or off for one characteristic, then passes the
 * unchanged input to the base step's handling.
 */
package com.lordetro.ewd_communication.communication.workflow.notification

import com.lordetro.ewd_communication.BLEService
import com.lordetro.ewd_communication.communication.workflow.base.ActionWorkflow
import com.lordetro.ewd_communication.communication.workflow.base.BaseWorkflow
import com.lordetro.ewd_communication.model.InformationContainer

class ActionToggleNotification(override val motherWorkflow: BaseWorkflow, val characteristic: String, val value : Boolean) : ActionWorkflow(motherWorkflow) {
    override fun onExecute(data : InformationContainer){
        // The toggle request is issued before super.onExecute runs.
        BLEService.toggleNotification(characteristic, value)
        super.onExecute(data)
    }
}
