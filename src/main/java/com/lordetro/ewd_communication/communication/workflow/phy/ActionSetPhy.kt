package com.lordetro.ewd_communication.communication.workflow.phy

import com.lordetro.ewd_communication.BLEService
import com.lordetro.ewd_communication.LogHelper
import com.lordetro.ewd_communication.communication.workflow.base.ActionWorkflow
import com.lordetro.ewd_communication.communication.workflow.base.BaseWorkflow
import com.lordetro.ewd_communication.model.InformationContainer

class ActionSetPhy(override val motherWorkflow: BaseWorkflow) : ActionWorkflow(motherWorkflow, 500) {
    override fun onExecute(data : InformationContainer){
        // The call is made from API 26 (O) on; on older devices the step still completes, just
        // without requesting a PHY.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            LogHelper.logWorkflowMessage(this, "TRY SETTING PREFERRED PHY WITH 1M|2M MASK " + timesOfExecution + " TIMES")
            BLEService.setPreferredPhy()
        }
        // Runs on every SDK level, so the workflow advances whether or not a PHY was requested.
        super.onExecute(data)
    }
}
