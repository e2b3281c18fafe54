/*
 * Adds a one-shot timeout to an execution-counting action step. Entering ACTIVE schedules a timer
 * task, and entering FINISHED cancels it and shuts down the Timer. If the task fires, it runs on
 * the Timer thread and sends a TimeoutResult to Supervisor. A TimeoutResult arriving through ping
 * is judged by the checker, and a tripped check resets the step and pings Supervisor. Any other
 * ping goes through the normal ActionWorkflow handling.
 */
package com.lordetro.ewd_communication.communication.workflow.base

import com.lordetro.ewd_communication.LogHelper.errorWorkflowMessage
import com.lordetro.ewd_communication.communication.StatusCode
import com.lordetro.ewd_communication.communication.checker.BaseChecker
import com.lordetro.ewd_communication.communication.checker.action.NumberOfExecutionOnTimeoutChecker
import com.lordetro.ewd_communication.communication.result.TimeoutResult
import com.lordetro.ewd_communication.communication.workflow.Supervisor
import com.lordetro.ewd_communication.model.InformationContainer
import java.util.Timer
import java.util.TimerTask

abstract class ActionWorkflowWithTimeout(
    override val motherWorkflow: Workflow,
    private val timeout: Long = 1000L,
    numberOfExecutionLimit: Int = 15,
    executionChecker: BaseChecker = NumberOfExecutionOnTimeoutChecker(numberOfExecutionLimit),
) : ActionWorkflow(motherWorkflow, numberOfExecutionLimit), StepTimer {

    override val timer = Timer()
    override var timerTask: TimerTask? = null

    private var isRunning = false

    init {
        // This runs after ActionWorkflow's init, so this checker, limited to 15 by default,
        // replaces the counting checker the parent built.
        checker = executionChecker
    }

    override fun ping(data: InformationContainer) {
        if (data.data is TimeoutResult) {
            // Check Timeout
            val check = checker?.check(data)
            if (check?.checkedResponse?.data == true &&
                check.origData.data is TimeoutResult &&
                check.checkedResponse.data == true
            ) {
                errorWorkflowMessage("${this::class.java.simpleName} - TimeoutResult - ${check.checkedResponse}")
                reset(this)
                Supervisor.ping()
            }
        } else {
            super.ping(data)
        }
    }

    override fun setState(state: StepState, data: InformationContainer) {
        when (state) {
            // The timer is changed before the state changes, so the timeout is already armed when
            // onActive runs.
            StepState.ACTIVE -> startTimer()
            StepState.FINISHED -> endTimer()
            else -> {}
        }
        super.setState(state, data)
    }

    override fun startTimer() {
        if (isRunning) timerTask?.cancel()
        timerTask = object : TimerTask() {
            override fun run() {
                // Runs on the Timer thread, not the caller's; the log names the step's class.
                errorWorkflowMessage(this@ActionWorkflowWithTimeout::class.java.simpleName, "TIMEOUT")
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
        // After this the Timer accepts no new tasks, so the timeout cannot be armed again on this
        // instance.
        timer.cancel()
        timer.purge()
    }
}
