/*
 * Timeout hooks: a Timer, its current task, and calls to start, cancel and end timing.
 */
package de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base

import java.util.Timer
import java.util.TimerTask

interface StepTimer {
    val timer: Timer
    var timerTask: TimerTask?

    fun startTimer()
    fun cancelTimer()
    fun endTimer()
}
