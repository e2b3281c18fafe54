/*
 * Runs the discovery request and its result handler as ordered child steps, with a timeout value
 * of 5000 and an execution limit of 2.
 */
package de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.servicediscovery

import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base.ActionWorkflowWithTimeout
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base.BaseWorkflow

class ServiceDiscovery(override val motherWorkflow:BaseWorkflow):ActionWorkflowWithTimeout(motherWorkflow,5000, numberOfExecutionLimit = 2) {
    init {
        // Start the discovery, then wait for its result
        workflowStepList.add(ActionServiceDiscovery(this))
        // Both children take this workflow as their parent.
        workflowStepList.add(ReceiveServiceDiscovery(this))
    }
}
