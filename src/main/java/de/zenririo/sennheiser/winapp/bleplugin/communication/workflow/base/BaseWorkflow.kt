/*
 * Runs one step in a tree of workflows, where each step reports to its parent. setState drives the
 * lifecycle. Entering ACTIVE clears earlier results through onActive. Entering FINISHED with a
 * successful status hands the data to the parent through onFinish, which stores it with addResult
 * and then pings the parent. Pings reach the step controller only while the step is ACTIVE, and a
 * non-successful finish goes to end instead. The navigation calls control, next, end and reset all
 * delegate to one StepController that was built with the parent.
 */
package de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base

import de.zenririo.sennheiser.winapp.bleplugin.LogHelper
import de.zenririo.sennheiser.winapp.bleplugin.communication.StatusCode
import de.zenririo.sennheiser.winapp.bleplugin.communication.checker.BaseChecker
import de.zenririo.sennheiser.winapp.bleplugin.communication.stepcontrol.ControlActions
import de.zenririo.sennheiser.winapp.bleplugin.communication.stepcontrol.StepController
import de.zenririo.sennheiser.winapp.bleplugin.model.InformationContainer

/**
 * Depth defaults to one more than the parent's, so a child of a depth-0 workflow gets depth 1.
 */
abstract class BaseWorkflow(override val motherWorkflow: Workflow, override val stepDepth: Int = motherWorkflow.stepDepth + 1) :
    Workflow, ControlActions {

    //region Vars

    final override var checker: BaseChecker? = null
    override var stepState = StepState.INACTIVE
    override val workflowStepList: List<Workflow> = ArrayList()
    override val results = ArrayList<InformationContainer>()
    /**
     * Receives the parent at construction, and every navigation call below goes through this
     * single instance.
     */
    private val stepController = StepController(motherWorkflow)

    //endregion

    //region Functions

    override fun addResult(data: InformationContainer) {
        results.add(data)
    }

    override fun clearResults() {
        results.clear()
    }

    override fun setState(state: StepState, data: InformationContainer) {
        LogHelper.verboseLogWorkflowMessage(this, "set to $state")

        when (state) {
            StepState.INACTIVE -> stepState = state
            StepState.ACTIVE -> {
                stepState = state
                onActive(data)
            }
            StepState.FINISHED -> {
                // A second finish is ignored, so the parent receives the result and the ping at
                // most once until the state changes again.
                if (stepState == StepState.FINISHED) return
                stepState = state

                // Only StatusCode.SUCCESS counts as success; every other status ends the flow
                // through the step controller with this step and the same data.
                if (data.statusCode == StatusCode.SUCCESS) onFinish(data)
                else end(this, data)
            }
        }
    }

    override fun ping(data: InformationContainer) {
        LogHelper.verboseLogWorkflowMessage(this, " PING $data")

        // Pings in the INACTIVE or FINISHED state are only logged and never forwarded.
        when (stepState) {
            StepState.INACTIVE -> LogHelper.errorWorkflowMessage(this, "IS NOT ACTIVE")
            StepState.ACTIVE -> control(this, data)
            StepState.FINISHED -> LogHelper.errorWorkflowMessage(this, "ALREADY FINISHED")
        }
    }

    override fun onActive(data: InformationContainer) {
        LogHelper.verboseLogWorkflowMessage(this, "${this::class.java.simpleName} ON ACTIVE $data")

        clearResults()
    }

    override fun onExecute(data: InformationContainer) {
        LogHelper.verboseLogWorkflowMessage(this, "${this::class.java.simpleName} ON EXECUTE $data")
    }

    override fun onFinish(data: InformationContainer) {
        LogHelper.verboseLogWorkflowMessage(this, "${this::class.java.simpleName} ON FINISHED $data")

        motherWorkflow.addResult(data)
        motherWorkflow.ping(data)
    }

    override fun control(baseWorkflow: Workflow, data: InformationContainer) = stepController.control(baseWorkflow, data)

    override fun end(workflow: Workflow, data: InformationContainer) = stepController.end(workflow, data)

    override fun next(workflow: Workflow, data: InformationContainer) = stepController.next(workflow, data)

    override fun reset(workflow: Workflow) = stepController.reset(workflow)

    //endregion
}
