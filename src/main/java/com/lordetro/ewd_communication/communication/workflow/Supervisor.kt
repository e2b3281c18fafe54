/*
 * Acts as the single root workflow that runs one top-level workflow at a time and reports how it
 * ends. startNewWorkflow ends any active run, stores the callbacks, marks the supervisor ACTIVE
 * and queues the given workflow as its only step before pinging. Each ping is routed by the
 * supervisor's own state. While ACTIVE it forwards to the first ACTIVE step, calls next when no
 * step is active, or ends once every step is FINISHED. Step moves go to a shared StepController,
 * and setState(FINISHED) runs onFinish, which resets to INACTIVE and clears the step list before
 * calling callback.
 */
package com.lordetro.ewd_communication.communication.workflow

import com.lordetro.ewd_communication.BLEService
import com.lordetro.ewd_communication.LogHelper
import com.lordetro.ewd_communication.communication.CompleteCallback
import com.lordetro.ewd_communication.communication.ReturnCode
import com.lordetro.ewd_communication.communication.StatusCode
import com.lordetro.ewd_communication.communication.checker.BaseChecker
import com.lordetro.ewd_communication.communication.result.ConnectionStateChangeResult
import com.lordetro.ewd_communication.communication.stepcontrol.ControlActions
import com.lordetro.ewd_communication.communication.stepcontrol.StepController
import com.lordetro.ewd_communication.communication.workflow.base.Disconnect
import com.lordetro.ewd_communication.communication.workflow.base.StepState
import com.lordetro.ewd_communication.communication.workflow.base.Workflow
import com.lordetro.ewd_communication.model.InformationContainer

object Supervisor : Workflow, ControlActions {

    /**
     * The supervisor is the root at depth 0 and names itself as its own mother workflow.
     */
    override val stepDepth = 0
    override val motherWorkflow: Workflow = this
    /**
     * Holds at most the one workflow passed to startNewWorkflow; it is cleared on each start and
     * in onFinish.
     */
    override val workflowStepList = mutableListOf<Workflow>()
    override var checker: BaseChecker? = null
    override val results = arrayListOf<InformationContainer>()
    override var stepState: StepState = StepState.INACTIVE
    override fun onActive(data: InformationContainer) {}
    override fun onExecute(data: InformationContainer) {}
    /**
     * Runs from setState(FINISHED). A SUCCESS status reports true with ReturnCode.FINISHED; any
     * other status reports false with data.data as the payload, so the error detail reaches the
     * caller through the callback.
     */
    override fun onFinish(data: InformationContainer) {
        stepState = StepState.INACTIVE
        workflowStepList.clear()
        LogHelper.logWorkflowMessage(this, "FINISHED")
        if (data.statusCode == StatusCode.SUCCESS) {
            LogHelper.logWorkflowMessage(this, "RETURNING FINISHED")
            callback?.onComplete(true, ReturnCode.FINISHED)
        } else {
            LogHelper.logWorkflowMessage(this, "RETURNING ERROR")
            callback?.onComplete(false, data.data)
        }
    }

    /**
     * Every control, next, end and reset call on the supervisor is forwarded to this one
     * controller.
     */
    private val stepController = StepController(null)

    override fun control(baseWorkflow: Workflow, data: InformationContainer) {
        stepController.control(baseWorkflow, data)
    }

    /**
     * Only FINISHED and ACTIVE run a hook; any other state is just stored.
     */
    override fun setState(state: StepState, data: InformationContainer) {
        LogHelper.verboseLogWorkflowMessage(this, "set to $state")
        when (state) {
            StepState.FINISHED -> {
                stepState = state
                onFinish(data)
            }
            StepState.ACTIVE -> {
                stepState = state
                onActive(data)
            }
            else -> stepState = state
        }
    }

    var callback: CompleteCallback? = null
    /**
     * Receives connection-loss and not-active reports that arrive outside an active run. It is
     * kept across startNewWorkflow when that call passes null.
     */
    var disconnectCallback: CompleteCallback? = null
    override fun next(workflow: Workflow, data: InformationContainer) {
        stepController.next(workflow, data)
    }

    override fun end(workflow: Workflow, data: InformationContainer) {
        stepController.end(workflow, data)
    }

    override fun reset(workflow: Workflow) {
        stepController.reset(workflow)
    }

    /**
     * Results are not gathered at the root; both calls do nothing.
     */
    override fun addResult(data: InformationContainer) {}
    override fun clearResults() {}
    override fun ping(data: InformationContainer) {
        LogHelper.verboseLogWorkflowMessage(this, " PING $data")
        when (stepState) {
            StepState.INACTIVE -> {
                // Connection state status 19 or 8 means the link dropped; only reported here when no Disconnect step is queued
                if ((data.data is ConnectionStateChangeResult && (data.data.status == 19 || data.data.status == 8)) && !(workflowStepList.any { it is Disconnect })) {
                    LogHelper.errorWorkflowMessage(this, "CONNECTION LOST WHILE WORKFLOW IS INACTIVE BUT CONNECTED")
                    BLEService.disconnect()
                    BLEService.close()
                    disconnectCallback?.onComplete(false, ReturnCode.CONNECTION_LOST)
                } else {
                    LogHelper.errorWorkflowMessage(this, "IS NOT ACTIVE")
                    // Any other ping while INACTIVE is reported as UNKNOWNERROR on the disconnect
                    // callback.
                    disconnectCallback?.onComplete(false, ReturnCode.UNKNOWNERROR)
                }
                return
            }
            StepState.ACTIVE -> {
                when (data.statusCode) {
                    StatusCode.WORKFLOW_ERROR -> {
                        LogHelper.errorWorkflowMessage(this, "WORKFLOW ERROR")
                        BLEService.disconnect()
                        BLEService.close()
                        end(this, data)
                        return
                    }
                    // RETURN delivers an intermediate value with success true and leaves the state
                    // ACTIVE, so the run goes on with later pings.
                    StatusCode.RETURN -> {
                        LogHelper.logWorkflowMessage(this, "RETURNING ${data.data}")
                        callback?.onComplete(true, data.data)
                        return
                    }
                    else -> {
                        // A dropped link ends an active run here only when no Disconnect step is
                        // queued, a FirmwareUpdateOnDFUConnectedDevice step is queued, and the
                        // first step's WriteValueOnConnectedDevice child is not FINISHED. A
                        // missing child also counts, because a null state is not FINISHED. Other
                        // drops fall through to the normal routing below.
                        if ((data.data is ConnectionStateChangeResult && (data.data.status == 19 || data.data.status == 8)) && !(workflowStepList.any { it is Disconnect }) && (workflowStepList.any { it is FirmwareUpdateOnDFUConnectedDevice } && workflowStepList.first().workflowStepList.firstOrNull { it is WriteValueOnConnectedDevice }?.stepState != StepState.FINISHED)) {
                            LogHelper.errorWorkflowMessage(this, "CONNECTION LOST WHILE WORKFLOW IS ACTIVE")
                            stepState = StepState.FINISHED
                            BLEService.disconnect()
                            BLEService.close()
                            callback?.onComplete(false, ReturnCode.CONNECTION_LOST)
                            return
                        }
                        // On an empty step list, all returns true, so the run ends at once.
                        if (workflowStepList.all { it.stepState == StepState.FINISHED }) {
                            end(this, data)
                            return
                        }
                        if (workflowStepList.any { it.stepState == StepState.ACTIVE }) {
                            workflowStepList.first { it.stepState == StepState.ACTIVE }.ping(data)
                            return
                        } else {
                            // With no ACTIVE step, next moves the controller on, and the same data
                            // is pinged again so that it reaches the newly active step.
                            next(this)
                            ping(data)
                            return
                        }
                    }
                }
            }
            StepState.FINISHED -> {
                // Connection state status 19 or 8 means the link dropped; only reported here when no Disconnect step is queued
                if ((data.data is ConnectionStateChangeResult && (data.data.status == 19 || data.data.status == 8)) && !(workflowStepList.any { it is Disconnect })) {
                    LogHelper.errorWorkflowMessage(this, "CONNECTION LOST WHILE WORKFLOW IS FINISHED BUT CONNECTED")
                    BLEService.disconnect()
                    BLEService.close()
                    disconnectCallback?.onComplete(false, ReturnCode.CONNECTION_LOST)
                    return
                }

                // Any other ping after finishing is only logged, and no callback fires.
                LogHelper.errorWorkflowMessage(this, "ALREADY FINISHED")
                return
            }
        }
    }

    fun startNewWorkflow(workflow: Workflow, callback: CompleteCallback, disconnectCallback: CompleteCallback? = null) {
        // An active run is ended with WORKFLOW_OVERWRITTEN_BY_ANOTHER before the new callback is
        // stored.
        if (stepState == StepState.ACTIVE) {
            LogHelper.errorWorkflowMessage(this, "WORKFLOW OVERWRITTEN BY ANOTHER")
            end(this, InformationContainer(StatusCode.WORKFLOW_OVERWRITTEN_BY_ANOTHER))
        }
        this.callback = callback
        if (disconnectCallback != null) {
            this.disconnectCallback = disconnectCallback
        }
        // The state must be ACTIVE before the ping below, or that ping would take the INACTIVE
        // branch instead of reaching the new workflow.
        setState(StepState.ACTIVE, InformationContainer())
        workflowStepList.clear()
        workflowStepList.add(workflow)
        LogHelper.logWorkflowMessage(this, "START NEW WORKFLOW: ${if (workflowStepList.isNotEmpty()) workflowStepList.first()::class.java.simpleName else "UNKNOWN"}")
        ping()
    }
}
