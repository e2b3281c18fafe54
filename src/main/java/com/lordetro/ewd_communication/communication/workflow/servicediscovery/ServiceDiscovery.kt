/*
 * Joins the discovery request and its answer into one timed workflow, passing a timeout of 5000
 * and an execution limit of 2 to the base class.
 */
package com.lordetro.ewd_communication.communication.workflow.servicediscovery

import com.lordetro.ewd_communication.communication.workflow.base.ActionWorkflowWithTimeout
import com.lordetro.ewd_communication.communication.workflow.base.BaseWorkflow

class ServiceDiscovery(override val motherWorkflow: BaseWorkflow) : ActionWorkflowWithTimeout(motherWorkflow, timeout = 5000, numberOfExecutionLimit = 2) {

    init {
        // Steps are added in run order: the request must come before the step that waits for its
        // result.
        workflowStepList.apply {
            add(ActionServiceDiscovery(this@ServiceDiscovery))
            add(ReceiveServiceDiscovery(this@ServiceDiscovery))
        }
    }

}
