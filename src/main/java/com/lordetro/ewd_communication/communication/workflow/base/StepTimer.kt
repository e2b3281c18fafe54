/*
 * Contract for steps that own a Timer and one pending timeout task.
 */
package com.lordetro.ewd_communication.communication.workflow.base

import java.util.Timer
import java.util.TimerTask

interface StepTimer {
    val timer: Timer
    var timerTask: TimerTask?

    fun startTimer()
    fun cancelTimer()
    fun endTimer()
}
