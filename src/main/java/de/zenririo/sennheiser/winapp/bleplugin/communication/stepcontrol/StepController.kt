/*
 * Drives a workflow by its steps' states: control chooses between pinging the active step,
 * activating the next inactive one, or running the workflow itself; end finishes all steps, and
 * reset returns active and finished steps to INACTIVE.
 */
package de.zenririo.sennheiser.winapp.bleplugin.communication.stepcontrol

import de.zenririo.sennheiser.winapp.bleplugin.LogHelper
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base.StepState
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base.Workflow
import de.zenririo.sennheiser.winapp.bleplugin.model.InformationContainer

class StepController(val motherWorkflow: Workflow) : ControlActions {

    override fun next(workflow: Workflow, data: InformationContainer) {
        if (workflow.workflowStepList.isNotEmpty()) {
            // first throws NoSuchElementException when no step is INACTIVE, so callers must check
            // beforehand, as control does.
            val index = workflow.workflowStepList.indexOf(workflow.workflowStepList.first { it.stepState == StepState.INACTIVE })
            workflow.workflowStepList[index].setState(StepState.ACTIVE, data)
        }
    }

    override fun end(workflow: Workflow, data: InformationContainer) {
        // Steps already FINISHED are skipped so their setState is not repeated, and the workflow
        // itself is finished only after its steps.
        workflow.workflowStepList.forEach { if (it.stepState != StepState.FINISHED) it.setState(StepState.FINISHED, data) }
        workflow.setState(StepState.FINISHED, data)
    }

    // Pings the active step; otherwise finishes the workflow once all steps are done or activates the next inactive step.
    override fun control(baseWorkflow: Workflow, data: InformationContainer) {
        // A workflow with no steps runs its own onExecute directly.
        if (baseWorkflow.workflowStepList.isEmpty()) {
            baseWorkflow.onExecute(data)
        } else if (baseWorkflow.workflowStepList.any { it.stepState == StepState.ACTIVE }) {
            baseWorkflow.workflowStepList.first { it.stepState == StepState.ACTIVE }.ping(data)
        } else {
            when {
                // Example: states [FINISHED, FINISHED] call onExecute, while [FINISHED, INACTIVE]
                // call next, which activates the second step.
                baseWorkflow.workflowStepList.all { it.stepState == StepState.FINISHED } -> baseWorkflow.onExecute(data)
                baseWorkflow.workflowStepList.any { it.stepState == StepState.INACTIVE } -> next(baseWorkflow, data)
            }
        }
    }

    override fun reset(workflow: Workflow) {
        LogHelper.errorWorkflowMessage(workflow, "${this.javaClass.simpleName} RESET ")
        // Steps get a fresh InformationContainer rather than caller data, and the workflow is set
        // INACTIVE after them.
        workflow.workflowStepList.filter { it.stepState == StepState.ACTIVE || it.stepState == StepState.FINISHED }.forEach { it.setState(StepState.INACTIVE, InformationContainer()) }
        workflow.setState(StepState.INACTIVE, InformationContainer())
    }
}
