/*
 * Turns notifications off for one characteristic inside a timed workflow, registering the toggle
 * request with value false and then the same reply-checking step used by AddNotification.
 */
package com.lordetro.ewd_communication.communication.workflow.notification

import com.lordetro.ewd_communication.communication.workflow.base.ActionWorkflowWithTimeout
import com.lordetro.ewd_communication.communication.workflow.base.Workflow

class RemoveNotification(override val motherWorkflow: Workflow, val characteristic : String) : ActionWorkflowWithTimeout(motherWorkflow) {
    init {
        workflowStepList.add(ActionToggleNotification(this, characteristic, false))
        workflowStepList.add(ReceiveNotificationToggle(this))
    }
}
