/*
 * Checks the reply to a notification toggle with NotificationToggleChecker and picks the next
 * move. On SUCCESS it logs and passes the checker's result data on through the base step; on any
 * other status it reports a WORKFLOW_ERROR to the Supervisor.
 */
package com.lordetro.ewd_communication.communication.workflow.notification

import com.lordetro.ewd_communication.LogHelper
import com.lordetro.ewd_communication.communication.StatusCode
import com.lordetro.ewd_communication.communication.checker.result.NotificationToggleChecker
import com.lordetro.ewd_communication.communication.workflow.Supervisor
import com.lordetro.ewd_communication.communication.workflow.base.BaseWorkflow
import com.lordetro.ewd_communication.communication.workflow.base.ResultWorkflow
import com.lordetro.ewd_communication.model.InformationContainer

class ReceiveNotificationToggle(override val motherWorkflow: BaseWorkflow) : ResultWorkflow(motherWorkflow) {
    init {
        checker = NotificationToggleChecker()
    }

    override fun onExecute(data : InformationContainer) {
        val checkedData = checker?.check(data)
        // Only a checked response whose data is exactly true is acted on. A null checker result,
        // false or any other value leaves the step silent: it neither advances nor reports an
        // error.
        if (checkedData?.checkedResponse?.data == true){
            when(checkedData.checkedResponse?.statusCode){
                StatusCode.SUCCESS -> {
                    LogHelper.logWorkflowMessage(this, "NOTIFICATION TOGGLED")
                    super.onExecute(checkedData.resultData)
                }
                else ->{
                    //any other status is reported as a workflow error
                    Supervisor.ping(InformationContainer(StatusCode.WORKFLOW_ERROR, checkedData.checkedResponse?.data))
                }
            }
        }
    }
}
