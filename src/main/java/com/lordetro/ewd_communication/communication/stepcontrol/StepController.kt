package com.lordetro.ewd_communication.communication.stepcontrol

import com.lordetro.ewd_communication.LogHelper
import com.lordetro.ewd_communication.communication.workflow.base.StepState
import com.lordetro.ewd_communication.communication.workflow.base.Workflow
import com.lordetro.ewd_communication.model.InformationContainer

/**
 * Drives workflows by reading the stepState of each entry in workflowStepList.
 */
class StepController(val motherWorkflow: Workflow?) : ControlActions {

    /**
     * Start the next step of a Workflow. This happens by selecting the first step with the state
     * inactive and activate this step.
     * @param workflow A workflow to start the next step in.
     */
    override fun next(workflow: Workflow, data: InformationContainer) {
        // With an empty list nothing happens. With a non-empty list and no INACTIVE step, first
        // throws NoSuchElementException, so callers should check for an inactive step first, as
        // control does.
        if (workflow.workflowStepList.isNotEmpty()) {
            val firstInactiveWorkflowStep = workflow.workflowStepList.first { it.stepState == StepState.INACTIVE }
            val firstInactiveWorkflowStepIndex = workflow.workflowStepList.indexOf(firstInactiveWorkflowStep)
            // Only the first INACTIVE step in list order is activated, so list order is execution
            // order.
            workflow.workflowStepList[firstInactiveWorkflowStepIndex].setState(StepState.ACTIVE, data)
        }
    }

    /**
     * Set all Workflows and Steps in the ending workflow to finished.
     * @param workflow A workflow for which all steps and containing workflows need to be set to FINISHED
     */
    override fun end(workflow: Workflow, data: InformationContainer) {
        // Steps that are already FINISHED are skipped so their setState is not triggered a second
        // time.
        workflow.workflowStepList.forEach { if (it.stepState != StepState.FINISHED) it.setState(StepState.FINISHED, data) }
        // The workflow itself is finished only after its steps, so step transitions happen before
        // the parent's own.
        workflow.setState(StepState.FINISHED, data)
    }

    /**
     * Controls the passed in [baseWorkflow]: executes it if it has no steps or all its steps are finished,
     * pings the active step if there is one, or otherwise starts the next inactive step (see [next]).
     * @param baseWorkflow A workflow to control.
     */
    override fun control(baseWorkflow: Workflow, data: InformationContainer) {
        // The order of the branches matters. An ACTIVE step is pinged before the all-finished
        // check, and only one branch runs per call. If no branch matches, nothing happens.
        when {
            // A workflow without steps does its own work directly.
            baseWorkflow.workflowStepList.isEmpty() -> baseWorkflow.onExecute(data = data)

            // If several steps are ACTIVE, only the first one in the list gets the ping.
            baseWorkflow.workflowStepList.any() { it.stepState == StepState.ACTIVE } ->
                baseWorkflow.workflowStepList.first { it.stepState == StepState.ACTIVE }.ping(data)

            (baseWorkflow.workflowStepList.isNotEmpty()
                    && baseWorkflow.workflowStepList.all { it.stepState == StepState.FINISHED }) -> {
                // All steps are done, so the parent workflow now runs its own execution with the
                // latest data.
                baseWorkflow.onExecute(data = data)
            }

            (baseWorkflow.workflowStepList.isNotEmpty()
                    && baseWorkflow.workflowStepList.any { it.stepState == StepState.INACTIVE }) -> {
                // This branch guarantees that an INACTIVE step exists, so first in next cannot
                // throw here.
                next(baseWorkflow, data)
            }
        }
    }

    /**
     * Reset the Workflow parameter.
     * @param workflow A workflow to reset.
     */
    override fun reset(workflow: Workflow) {
        LogHelper.errorWorkflowMessage(workflow, "${this.javaClass.simpleName} RESET ")
        val workflowToReset =
            workflow.workflowStepList.filter { it.stepState == StepState.ACTIVE || it.stepState == StepState.FINISHED }
        workflowToReset.forEach { it.setState(StepState.INACTIVE, InformationContainer()) }
        // The steps are reset before the workflow, each with a fresh InformationContainer, so no
        // result data carries over.
        workflow.setState(StepState.INACTIVE, InformationContainer())
    }

}
