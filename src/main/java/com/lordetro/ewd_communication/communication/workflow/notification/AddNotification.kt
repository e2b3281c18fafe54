/*
 * Builds a timed workflow that turns notifications on for one characteristic: a toggle request
 * with value true, followed by the step that checks the toggle reply.
 */
package com.lordetro.ewd_communication.communication.workflow.notification

import com.lordetro.ewd_communication.communication.workflow.base.ActionWorkflowWithTimeout
import com.lordetro.ewd_communication.communication.workflow.base.Workflow

class AddNotification(override val motherWorkflow: Workflow, val characteristic : String) : ActionWorkflowWithTimeout(motherWorkflow) {
    init {
        workflowStepList.add(ActionToggleNotification(this, characteristic, true))
        workflowStepList.add(ReceiveNotificationToggle(this))
    }

}
