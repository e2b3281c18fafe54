/*
 * Confirms that a notification toggle took effect. The NotificationToggleChecker set at
 * construction checks the incoming container. On SUCCESS the result data is handed on via the base
 * class; any other status sends a WORKFLOW_ERROR ping to the Supervisor.
 */
package de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.notification

import de.zenririo.sennheiser.winapp.bleplugin.LogHelper
import de.zenririo.sennheiser.winapp.bleplugin.communication.StatusCode
import de.zenririo.sennheiser.winapp.bleplugin.communication.checker.result.NotificationToggleChecker
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.Supervisor
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base.BaseWorkflow
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base.ResultWorkflow
import de.zenririo.sennheiser.winapp.bleplugin.model.InformationContainer

class ReceiveNotificationToggle(override val motherWorkflow: BaseWorkflow) : ResultWorkflow(motherWorkflow) {
    init {
        setChecker(NotificationToggleChecker())
    }

    override fun onExecute(data: InformationContainer) {
        // With no checker this is null, and the step then does nothing and sends no ping.
        val checker = getChecker()?.check(data)
        if (checker?.checkedResponse?.data == true) {
            // This is reached only when the response's data is true, so an error ping always
            // carries true as its data.
            when (checker.checkedResponse.statusCode) {
                StatusCode.SUCCESS -> {
                    LogHelper.logWorkflowMessage(this, "NOTIFICATION TOGGLED")
                    super.onExecute(checker.resultData)
                }
                else -> Supervisor.ping(InformationContainer(StatusCode.WORKFLOW_ERROR, checker.checkedResponse.data))
            }
        }
    }
}
