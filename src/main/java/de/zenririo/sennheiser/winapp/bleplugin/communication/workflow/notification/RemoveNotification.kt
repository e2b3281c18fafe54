/*
 * Builds a timed workflow that disables notifications for one characteristic, sending the toggle
 * with false and then checking the reply with ReceiveNotificationToggle.
 */
package de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.notification

import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base.ActionWorkflowWithTimeout
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base.Workflow

class RemoveNotification(override val motherWorkflow: Workflow, val characteristic: String) : ActionWorkflowWithTimeout(motherWorkflow) {
    init {
        workflowStepList.add(ActionToggleNotification(this, characteristic, false))
        workflowStepList.add(ReceiveNotificationToggle(this))
    }
}
