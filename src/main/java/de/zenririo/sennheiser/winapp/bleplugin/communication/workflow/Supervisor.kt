package de.zenririo.sennheiser.winapp.bleplugin.communication.workflow

import de.zenririo.sennheiser.winapp.bleplugin.BLEService
import de.zenririo.sennheiser.winapp.bleplugin.LogHelper
import de.zenririo.sennheiser.winapp.bleplugin.communication.CompleteCallback
import de.zenririo.sennheiser.winapp.bleplugin.communication.ReturnCode
import de.zenririo.sennheiser.winapp.bleplugin.communication.StatusCode
import de.zenririo.sennheiser.winapp.bleplugin.communication.checker.BaseChecker
import de.zenririo.sennheiser.winapp.bleplugin.communication.result.ConnectionStateChangeResult
import de.zenririo.sennheiser.winapp.bleplugin.communication.stepcontrol.ControlActions
import de.zenririo.sennheiser.winapp.bleplugin.communication.stepcontrol.StepController
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base.Disconnect
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base.StepState
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base.Workflow
import de.zenririo.sennheiser.winapp.bleplugin.model.InformationContainer

/**
 * Supervisor of the plugin.
 * It controls the workflows and has a step list so it can execute different workflows.
 * It has two different callbacks, one for the result of the current workflow
 * and one for a connection that is lost while no workflow is active.
 */
object Supervisor : Workflow, ControlActions {

    /**
     * All ControlActions calls are delegated to this single controller; it is built with null
     * because the Supervisor itself is the root.
     */
    private val stepController: StepController = StepController(null)

    /**
     * From Workflow
     */
    override val motherWorkflow: Workflow
        get() = this
    /**
     * Depth 0 marks the root; the Supervisor is its own motherWorkflow.
     */
    override val stepDepth: Int
        get() = 0
    override val workflowStepList: MutableList<Workflow> = mutableListOf()

    override var checker: BaseChecker? = null
    override val results: ArrayList<InformationContainer> = ArrayList()
    var callback: CompleteCallback? = null
    var disconnectCallback: CompleteCallback? = null
    override var stepState: StepState = StepState.INACTIVE

    /**
     * From ControlActions
     */
    override fun control(baseWorkflow: Workflow, data: InformationContainer) {
        return stepController.control(baseWorkflow, data)
    }

    override fun next(workflow: Workflow, data: InformationContainer) {
        return stepController.next(workflow, data)
    }

    override fun end(workflow: Workflow, data: InformationContainer) {
        return stepController.end(workflow, data)
    }

    override fun reset(workflow: Workflow) {
        return stepController.reset(workflow)
    }

    /**
     * Main entry point for the workflow processing.
     * It updates the current step by calling the ping() function on the active child workflow.
     *
     * This function checks the status code first.
     * If it is a WORKFLOW_ERROR it will end the workflow immediately and send the disconnect ASAP (ignoring a possible
     * disconnect error)
     *
     * If it is a RETURN status code, it returns the container's data through the callback, independent from the
     * possible next step.
     *
     * If it is not one of above, it will check if the connection is lost and return with the corresponding returncode.
     *
     * If all subsidiary (not its own) tasks of the workflow are FINISHED, the supervisor ends the workflow.
     *
     * If a child workflow is ACTIVE, the InformationContainer is handed to it. Otherwise the next step is started
     * and the ping function is called again.
     *
     * @param data The InformationContainer containing whatever the child workflow needs to process
     */
    override fun ping(data: InformationContainer) {
        LogHelper.verboseLogWorkflowMessage(this, " PING $data")
        when (stepState) {
            StepState.FINISHED -> {
                if(data.data is ConnectionStateChangeResult) {
                    val result = data.data
                    // GATT status 19: terminated by the remote device, 8: connection timeout
                    if (result.status == 19 || result.status == 8) {
                        // A planned Disconnect step means the drop was requested, so it is only
                        // logged as already finished and disconnectCallback is not fired.
                        if (workflowStepList.none { it is Disconnect }) {
                            LogHelper.errorWorkflowMessage(this, "CONNECTION LOST WHILE WORKFLOW IS FINISHED BUT CONNECTED")
                            BLEService.disconnect()
                            BLEService.close()
                            disconnectCallback?.onComplete(
                                false,
                                ReturnCode.CONNECTION_LOST
                            )
                            return
                        }
                    }
                }
                LogHelper.errorWorkflowMessage(this, "ALREADY FINISHED")
            }

            StepState.ACTIVE -> {
                when {
                    data.statusCode == StatusCode.WORKFLOW_ERROR -> {
                        LogHelper.errorWorkflowMessage(this, "WORKFLOW ERROR")
                        // The connection is closed before end() so that onFinish reports the error
                        // to the callback only after the GATT link is already released.
                        BLEService.disconnect()
                        BLEService.close()
                        end(this, data)
                    }
                    data.statusCode == StatusCode.RETURN -> {
                        LogHelper.logWorkflowMessage(this, "RETURNING ${data.data}")
                        // The workflow is not ended here, so the callback can be called several
                        // times with RETURN before the final result.
                        callback?.onComplete(true, data.data)
                    }
                    isUnexpectedDisconnect(data) -> {
                        LogHelper.errorWorkflowMessage(this, "CONNECTION LOST WHILE WORKFLOW IS ACTIVE")
                        // FINISHED is set directly instead of through end(), so onFinish never
                        // runs and the step list stays as it was. Later pings then take the
                        // FINISHED branch instead of being passed to a child.
                        stepState = StepState.FINISHED
                        BLEService.disconnect()
                        BLEService.close()
                        callback?.onComplete(false, ReturnCode.CONNECTION_LOST)
                        return
                    }
                    // all() is also true for an empty list, so an active supervisor with no steps
                    // ends at once.
                    workflowStepList.all { step -> step.stepState == StepState.FINISHED } -> {
                        end(workflow = this, data = data)
                    }
                    workflowStepList.any { step -> step.stepState == StepState.ACTIVE } -> {
                        workflowStepList.first { step -> step.stepState == StepState.ACTIVE }.ping(data)
                    }
                    else -> {
                        // Starts the next step and pings again so the same data reaches it. This
                        // relies on next() making some step ACTIVE or every step FINISHED;
                        // otherwise the two calls would keep recursing.
                        next(this)
                        ping(data)
                    }
                }
            }
            StepState.INACTIVE -> {
                if(data.data is ConnectionStateChangeResult) {
                    val result = data.data
                    if (result.status == 19 || result.status == 8) {
                        if (workflowStepList.none { it is Disconnect }) {
                            LogHelper.errorWorkflowMessage(this, "CONNECTION LOST WHILE WORKFLOW IS INACTIVE BUT CONNECTED")
                            BLEService.disconnect()
                            BLEService.close()
                            disconnectCallback?.onComplete(
                                false,
                                ReturnCode.CONNECTION_LOST
                            )
                            return
                        }
                    }
                }
                LogHelper.errorWorkflowMessage(this, "IS NOT ACTIVE")
            }
        }
    }

    private fun isUnexpectedDisconnect(data: InformationContainer): Boolean {
        val isData = data.data is ConnectionStateChangeResult

        // isData already guards the cast, so the inner check can never be false once it is
        // reached.
        val status: Boolean = isData && if(data.data is ConnectionStateChangeResult) {
            val result = data.data
            (result.status == 19 || result.status == 8)
        } else false

        val notContainingDisconnect = workflowStepList.none { it is Disconnect }

        val lastStepRebootingDevice = workflowStepList.any { it is FirmwareUpdateOnDFUConnectedDevice }
        val isDeviceReboot = if(lastStepRebootingDevice) {
            // Looks only at the children of the first top-level step, which is the workflow passed
            // to startNewWorkflow, since the list is cleared and holds just that one entry.
            val writeValueStep = workflowStepList.first().workflowStepList.firstOrNull { it is WriteValueOnConnectedDevice}
            // A missing write step yields null, which is not FINISHED, so it still counts as a
            // reboot case.
            writeValueStep?.stepState != StepState.FINISHED
        } else false

        // Reports an unexpected disconnect only when all three hold: the status is 19 or 8, no
        // Disconnect step was planned, and a DFU firmware step exists whose write step has not
        // finished yet. In every other case the ACTIVE branch falls through and the lost
        // connection is handed on like any other data.
        return status  && notContainingDisconnect && isDeviceReboot
    }

    override fun setState(state: StepState, data: InformationContainer) {
        LogHelper.verboseLogWorkflowMessage(this, "set to $state")
        when (state) {
            StepState.ACTIVE -> {
                stepState = state
                onActive(data)
            }
            StepState.FINISHED -> {
                stepState = state
                onFinish(data)
            }
            else -> stepState = state
        }
    }

    /**
     * Start a new workflow <p>
     * If a workflow is currently running it will be ended with the status code
     * WORKFLOW_OVERWRITTEN_BY_ANOTHER.
     *
     * @param workflow to be started
     * @param callback to return for the current workflow
     * @param disconnectCallback called when the connection is lost outside an active workflow; the previous one is kept if null
     */
    fun startNewWorkflow(workflow: Workflow, callback: CompleteCallback, disconnectCallback: CompleteCallback? = null) {
        // check if already active
        if (stepState == StepState.ACTIVE) {
            LogHelper.errorWorkflowMessage(this, "WORKFLOW OVERWRITTEN BY ANOTHER")
            // Ending the old workflow calls the old callback with WORKFLOW_OVERWRITTEN_BY_ANOTHER
            // before this.callback is replaced, so the previous caller still gets its answer.
            end(this, InformationContainer(StatusCode.WORKFLOW_OVERWRITTEN_BY_ANOTHER))
        }
        this.callback = callback
        // A null argument keeps the earlier disconnectCallback, so it carries over across
        // workflows.
        if(disconnectCallback != null){
            this.disconnectCallback = disconnectCallback
        }
        // The state is set to ACTIVE before the step list is replaced, so the ping below runs the
        // new workflow. onFinish of an overwritten workflow has already cleared the list, so
        // clearing it here covers the case where nothing was running.
        setState(StepState.ACTIVE, InformationContainer())
        workflowStepList.clear()
        workflowStepList.add(workflow)
        LogHelper.logWorkflowMessage(
            this,
            "START NEW WORKFLOW: ${if (workflowStepList.isNotEmpty()) workflowStepList.first().javaClass.simpleName else "UNKNOWN"}"
        )
        // The first ping finds no active child, calls next() to start the added workflow and then
        // pings it again.
        ping()
    }

    override fun onActive(data: InformationContainer) {
    }

    override fun onExecute(data: InformationContainer) {
    }

    override fun addResult(data: InformationContainer) {
    }

    override fun clearResults() {
    }

    override fun onFinish(data: InformationContainer) {
        // Goes back to INACTIVE rather than staying FINISHED, so a new workflow can start. A later
        // connection loss then reaches disconnectCallback through the INACTIVE branch.
        stepState = StepState.INACTIVE
        workflowStepList.clear()
        LogHelper.logWorkflowMessage(this, "FINISHED")
        if (data.statusCode == StatusCode.SUCCESS) {
            LogHelper.logWorkflowMessage(this, "RETURNING FINISHED")
            callback?.onComplete(true, ReturnCode.FINISHED)
        } else {
            LogHelper.logWorkflowMessage(this, "RETURNING ERROR")
            // On failure data.data is passed through, which may be null or any result type, and
            // not a ReturnCode.
            callback?.onComplete(false, data.data)
        }
    }
}
