package com.lordetro.ewd_communication.communication.workflow.base

import com.lordetro.ewd_communication.LogHelper.errorWorkflowMessage
import com.lordetro.ewd_communication.LogHelper.verboseLogWorkflowMessage
import com.lordetro.ewd_communication.communication.StatusCode
import com.lordetro.ewd_communication.communication.checker.BaseChecker
import com.lordetro.ewd_communication.communication.stepcontrol.ControlActions
import com.lordetro.ewd_communication.communication.stepcontrol.StepController
import com.lordetro.ewd_communication.model.InformationContainer

/**
 * Base class to hold the basic element of a workflow
 *
 * @property stepDepth
 *      Defines the depth of the workflow step's, every nested class has its own level
 */
abstract class BaseWorkflow(
    override val motherWorkflow: Workflow, override val stepDepth: Int = motherWorkflow.stepDepth + 1
) : Workflow, ControlActions {

    /**
     * Containing a list of all results, triggered by the workflow steps
     */
    override val results: ArrayList<InformationContainer> = arrayListOf()

    /**
     * List of all other workflow steps
     */
    override val workflowStepList: MutableList<Workflow> = arrayListOf()

    /**
     * Keeps the current workflow state
     */
    override var stepState: StepState = StepState.INACTIVE

    /**
     * The checker assigned to this class
     */
    final override var checker: BaseChecker? = null

    /**
     * Control object includes all default actions for each workflow step
     */
    private val stepController = StepController(motherWorkflow)

    //
    // WORKFLOW STEP
    //

    /**
     * Sets the state of the current step
     * @param state The state the current workflow step should be in, possible values are [StepState]
     * @param data The corresponding data
     */
    override fun setState(state: StepState, data: InformationContainer) {
        // Only ACTIVE, FINISHED and INACTIVE are handled; other states leave stepState as it is.
        verboseLogWorkflowMessage("set to $state")
        when (state) {
            StepState.ACTIVE -> {
                stepState = state
                // Calls the no-argument overload, not onActive(data), so data given with ACTIVE
                // does not reach onActive here.
                onActive()
            }
            StepState.FINISHED -> {
                // FINISHED is applied once; repeat calls are ignored so onFinish or end cannot run
                // twice.
                if (stepState != StepState.FINISHED) {
                    stepState = state
                    // Only SUCCESS reaches onFinish and the mother workflow; any other status ends
                    // the workflow through the step controller.
                    if (data.statusCode == StatusCode.SUCCESS) onFinish(data) else end(this, data)
                }
            }
            StepState.INACTIVE -> stepState = state
            else -> {}
        }
    }

    /**
     * Method used to communicate with the corresponding workflow step
     * @param data Corresponding data to be sent
     */
    override fun ping(data: InformationContainer) {
        verboseLogWorkflowMessage(" PING $data")
        when (stepState) {
            // Data is acted on only while ACTIVE; in other states it is logged and dropped.
            StepState.ACTIVE -> control(this, data)
            StepState.FINISHED -> errorWorkflowMessage("ALREADY FINISHED")
            StepState.INACTIVE -> errorWorkflowMessage("IS NOT ACTIVE")
            else -> {}
        }
    }

    /**
     * Called when a workflow step is set to active,
     * overriding methods should always apply having super.onActive() and than setting the workflow step itself to state [StepState].FINISHED
     * to let the control method know that this step was successful
     */
    override fun onActive(data: InformationContainer) {
        verboseLogWorkflowMessage("${this::class.java.simpleName} ON ACTIVE $data")
        // Results from an earlier activation are discarded on each activation.
        clearResults()
    }

    /**
     * Called when a workflow step is beginning to execute
     */
    override fun onExecute(data: InformationContainer) {
        verboseLogWorkflowMessage("${this::class.java.simpleName} ON EXECUTE $data")
    }

    /**
     * Called when a workflow step is done, standard returns '[Workflow.motherWorkflow].addResult(data) and [Workflow.motherWorkflow].ping(data)'
     */
    override fun onFinish(data: InformationContainer) {
        verboseLogWorkflowMessage("${this::class.java.simpleName} ON FINISHED $data")
        // The result is recorded before the ping so the mother already holds it when it reacts.
        motherWorkflow.addResult(data)
        motherWorkflow.ping(data)
    }

    /**
     * Adds a new result to [results]
     */
    override fun addResult(data: InformationContainer) {
        results.add(data)
    }

    /**
     * Clears all [results]
     */
    override fun clearResults() {
        results.clear()
    }

    //
    // CONTROL
    //

    /**
     * Controls the data passed to the current workflow step
     */
    override fun control(baseWorkflow: Workflow, data: InformationContainer) {
        // The controller is built with the mother workflow, but control, end, next and reset act
        // on the workflow passed in.
        stepController.control(baseWorkflow, data)
    }

    /**
     * Sets the workflow steps default behavior when ending/finishing a workflow step and has been told to stop the protocol
     */
    override fun end(workflow: Workflow, data: InformationContainer) {
        stepController.end(workflow, data)
    }

    /**
     * Sets the workflow steps default behavior when ending/finishing a workflow step and has been told to continue with the workflow
     */
    override fun next(workflow: Workflow, data: InformationContainer) {
        stepController.next(workflow, data)
    }

    /**
     * Resets the workflow steps
     */
    override fun reset(workflow: Workflow) {
        stepController.reset(workflow)
    }
}
