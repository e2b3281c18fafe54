/*
 * Builds a timed workflow that enables notifications for one characteristic: first the toggle with
 * true, then ReceiveNotificationToggle to confirm the device's answer.
 */
package de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.notification

import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base.ActionWorkflowWithTimeout
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base.Workflow

class AddNotification(override val motherWorkflow: Workflow, val characteristic: String) : ActionWorkflowWithTimeout(motherWorkflow) {
    init {
        workflowStepList.add(ActionToggleNotification(this, characteristic, true))
        workflowStepList.add(ReceiveNotificationToggle(this))
    }
}
