/*
 * Finishes when onExecute runs, like a result step, but also guards itself with a timeout.
 * Entering ACTIVE schedules a one-shot task on the step's own Timer. Entering FINISHED cancels
 * that task and shuts the Timer down, and both happen before the base state change runs. If the
 * task fires first, it logs, clears the running flag and pings the Supervisor with a
 * TimeoutResult.
 */
package de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base

import de.zenririo.sennheiser.winapp.bleplugin.LogHelper
import de.zenririo.sennheiser.winapp.bleplugin.communication.StatusCode
import de.zenririo.sennheiser.winapp.bleplugin.communication.result.TimeoutResult
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.Supervisor
import de.zenririo.sennheiser.winapp.bleplugin.model.InformationContainer

import java.util.Timer
import java.util.TimerTask

/**
 * The timeout is in milliseconds; with the default of 5000, the task fires five seconds after
 * activation unless the step finishes earlier.
 */
abstract class ResultWorkflowWithTimeout(override val motherWorkflow: Workflow, private val timeout: Long = 5000) :
    BaseWorkflow(motherWorkflow), StepTimer {

    //region Vars

    override val timer = Timer()
    override var timerTask: TimerTask? = null

    /**
     * Tracks whether a task is scheduled, so a cancel is skipped when none is pending.
     */
    private var isRunning = false

    //endregion

    //region Functions

    override fun onExecute(data: InformationContainer) {
        super.onExecute(data)
        setState(StepState.FINISHED, data)
    }

    override fun setState(state: StepState, data: InformationContainer) {
        when (state) {
            StepState.ACTIVE -> startTimer()
            StepState.FINISHED -> endTimer()
            else -> {
                // Do nothing!
            }
        }
        super.setState(state, data)
    }

    override fun startTimer() {
        // Cancels a still-pending task, so each step has only one timeout scheduled.
        if (isRunning) timerTask?.cancel()

        timerTask = object : TimerTask() {
            override fun run() {
                LogHelper.errorWorkflowMessage(javaClass.simpleName, "TIMEOUT")
                cancelTimer()
                Supervisor.ping(
                    InformationContainer(
                        data = TimeoutResult(StatusCode.TIMEOUT)
                    )
                )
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

    //endregion
}
