/*
 * Declares the four step-control operations a workflow driver implements; next, end and control
 * default their data to a new container with SUCCESS status.
 */
package com.lordetro.ewd_communication.communication.stepcontrol

import com.lordetro.ewd_communication.communication.StatusCode
import com.lordetro.ewd_communication.communication.workflow.base.Workflow
import com.lordetro.ewd_communication.model.InformationContainer

interface ControlActions {
    fun next(workflow: Workflow, data: InformationContainer = InformationContainer(statusCode = StatusCode.SUCCESS))
    fun end(workflow: Workflow, data: InformationContainer = InformationContainer(statusCode = StatusCode.SUCCESS))
    fun control(baseWorkflow: Workflow, data: InformationContainer = InformationContainer(statusCode = StatusCode.SUCCESS))
    /**
     * Reset alone takes no data argument.
     */
    fun reset(workflow: Workflow)
}
