/*
 * Adds a one-shot timeout to an action workflow. Entering the ACTIVE state schedules a TimerTask,
 * and entering FINISHED stops it. If the task fires, it cancels itself and sends a TimeoutResult
 * to the Supervisor. When a TimeoutResult reaches ping, an execution-on-timeout checker decides
 * whether to log it, reset the workflow and ping the Supervisor. All other data goes through the
 * normal ping path.
 */
package de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base

import de.zenririo.sennheiser.winapp.bleplugin.LogHelper
import de.zenririo.sennheiser.winapp.bleplugin.communication.StatusCode
import de.zenririo.sennheiser.winapp.bleplugin.communication.checker.BaseChecker
import de.zenririo.sennheiser.winapp.bleplugin.communication.checker.action.NumberOfExecutionOnTimeoutChecker
import de.zenririo.sennheiser.winapp.bleplugin.communication.result.TimeoutResult
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.Supervisor
import de.zenririo.sennheiser.winapp.bleplugin.model.InformationContainer

import java.util.Timer
import java.util.TimerTask

/**
 * The defaults are a 1000 ms timeout and a 15-execution limit. The base class builds its own
 * checker from the limit, and the init block below replaces it with executionChecker.
 */
abstract class ActionWorkflowWithTimeout(
    override val motherWorkflow: Workflow,
    private val timeout: Long = 1000,
    numberOfExecutionLimit: Int = 15,
    executionChecker: BaseChecker = NumberOfExecutionOnTimeoutChecker(numberOfExecutionLimit)
) : ActionWorkflow(motherWorkflow, numberOfExecutionLimit), StepTimer {
    override val timer = Timer()
    override var timerTask: TimerTask? = null
    /**
     * True while a task is scheduled, so startTimer and cancelTimer know whether there is a task
     * to cancel.
     */
    private var isRunning = false

    init {
        checker = executionChecker
    }

    override fun ping(data: InformationContainer) {
        // A TimeoutResult that the checker does not flag is not passed on to the parent's ping.
        if (data.data is TimeoutResult) {
            val checkedResult = checker?.check(data)
            if (checkedResult?.checkedResponse?.data == true) {
                if (checkedResult.origData.data is TimeoutResult && checkedResult.checkedResponse.data == true) {
                    LogHelper.errorWorkflowMessage(this, "${this.javaClass.simpleName} - TimeoutResult - ${checkedResult.checkedResponse}")
                    this.reset(this)
                    Supervisor.ping()
                }
            }
        } else {
            super.ping(data)
        }
    }

    override fun setState(state: StepState, data: InformationContainer) {
        // The timer is started or stopped before the parent's state handling runs.
        when (state) {
            StepState.ACTIVE -> {
                this.startTimer()
            }
            StepState.FINISHED -> {
                this.endTimer()
            }
            else -> {
            }
        }

        super.setState(state, data)
    }

    override fun startTimer() {
        if (isRunning) {
            // Cancelling a pending task first means only one timeout is ever pending, and each
            // activation restarts the full timeout.
            timerTask?.cancel()
        }

        timerTask = object : TimerTask() {
            override fun run() {
                LogHelper.errorWorkflowMessage(this.javaClass.simpleName, "TIMEOUT")
                this@ActionWorkflowWithTimeout.cancelTimer()
                Supervisor.ping(InformationContainer(data = TimeoutResult(StatusCode.TIMEOUT)))
            }
        }

        // Scheduled once, with no repeat, to fire after timeout milliseconds.
        timer.schedule(timerTask, timeout)
        isRunning = true
    }

    override fun cancelTimer() {
        if (this.isRunning) {
            timerTask?.cancel()
        }

        this.isRunning = false
    }

    override fun endTimer() {
        this.cancelTimer()
        // Besides the pending task, this cancels the Timer itself and purges it. A cancelled
        // java.util.Timer accepts no further tasks.
        timer.cancel()
        timer.purge()
    }
}
