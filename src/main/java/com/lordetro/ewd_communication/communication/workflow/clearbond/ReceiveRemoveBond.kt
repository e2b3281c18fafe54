package com.lordetro.ewd_communication.communication.workflow.clearbond

import com.lordetro.ewd_communication.LogHelper
import com.lordetro.ewd_communication.communication.StatusCode
import com.lordetro.ewd_communication.communication.checker.result.RemoveBondingResultChecker
import com.lordetro.ewd_communication.communication.workflow.Supervisor
import com.lordetro.ewd_communication.communication.workflow.base.BaseWorkflow
import com.lordetro.ewd_communication.communication.workflow.base.ResultWorkflow
import com.lordetro.ewd_communication.model.InformationContainer

class ReceiveRemoveBond(override val motherWorkflow: BaseWorkflow) : ResultWorkflow(motherWorkflow) {

    init {
        checker = RemoveBondingResultChecker()
    }

    /**
     * Only responses whose checked data is true (the bond went from bonded to none) are acted on;
     * anything else, including a null checker result, is ignored and the step keeps waiting.
     */
    override fun onExecute(data: InformationContainer) {
        val checked = checker?.check(data)
        if(checked?.checkedResponse?.data == true) {
            when (checked.checkedResponse.statusCode) {
                StatusCode.SUCCESS -> {
                    LogHelper.logWorkflowMessage(this, "BOND REMOVED")
                    // On success the chain continues with the checker's result data, not the raw
                    // notification.
                    super.onExecute(checked.resultData)
                }
                else -> {
                    LogHelper.errorWorkflowMessage(this, checked.checkedResponse.toString())
                    // Any non-success status aborts through the Supervisor as a workflow error
                    // carrying the checked data.
                    Supervisor.ping(InformationContainer(StatusCode.WORKFLOW_ERROR, checked.checkedResponse.data))
                }
            }
        }
    }
}
