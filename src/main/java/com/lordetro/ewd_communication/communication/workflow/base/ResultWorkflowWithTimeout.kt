/*
 * Wraps a result step with a one-shot timeout of 5000 ms by default. Entering ACTIVE schedules a
 * TimerTask, and entering FINISHED cancels it and shuts the Timer down; both happen before
 * BaseWorkflow updates the state. Executing the step marks it FINISHED at once. If the task fires
 * first, it runs on the Timer thread, logs the step's class name and sends Supervisor a
 * TimeoutResult.
 */
package com.lordetro.ewd_communication.communication.workflow.base

import com.lordetro.ewd_communication.LogHelper.errorWorkflowMessage
import com.lordetro.ewd_communication.communication.StatusCode
import com.lordetro.ewd_communication.communication.result.TimeoutResult
import com.lordetro.ewd_communication.communication.workflow.Supervisor
import com.lordetro.ewd_communication.model.InformationContainer
import java.util.Timer
import java.util.TimerTask

abstract class ResultWorkflowWithTimeout(
    override val motherWorkflow: Workflow, private val timeout: Long = 5000L
) : BaseWorkflow(motherWorkflow), StepTimer {

    override val timer = Timer()
    override var timerTask: TimerTask? = null

    private var isRunning = false

    override fun onExecute(data: InformationContainer) {
        super.onExecute(data)
        setState(StepState.FINISHED, data)
    }

    override fun setState(state: StepState, data: InformationContainer) {
        when (state) {
            StepState.ACTIVE -> startTimer()
            StepState.FINISHED -> endTimer()
            else -> {}
        }
        super.setState(state, data)
    }

    override fun startTimer() {
        // A pending task is cancelled before being replaced, so re-activating restarts the
        // countdown rather than leaving two tasks scheduled.
        if (isRunning) timerTask?.cancel()
        timerTask = object : TimerTask() {
            override fun run() {
                errorWorkflowMessage(this@ResultWorkflowWithTimeout::class.java.simpleName, "TIMEOUT")
                cancelTimer()
                Supervisor.ping(InformationContainer(data = TimeoutResult(StatusCode.TIMEOUT)))
            }
        }
        timer.schedule(timerTask, timeout)
        isRunning = true
    }

    override fun cancelTimer() {
        if (isRunning) timerTask?.cancel()
        isRunning = false
    }

    override fun endTimer() {
        cancelTimer()
        timer.cancel()
        timer.purge()
    }
}
