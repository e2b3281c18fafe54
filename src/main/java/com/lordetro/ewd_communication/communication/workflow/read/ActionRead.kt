/*
 * Sends a BLE read for one characteristic as a workflow action, either at once or after a delay on
 * a one-shot Timer. In both cases super.onExecute runs right after the read is sent or scheduled,
 * so with a delay the base step continues before the read goes out. The delayed read is dropped if
 * the mother workflow is no longer ACTIVE when the timer fires.
 */
package com.lordetro.ewd_communication.communication.workflow.read

import com.lordetro.ewd_communication.BLEService
import com.lordetro.ewd_communication.LogHelper
import com.lordetro.ewd_communication.communication.workflow.base.ActionWorkflow
import com.lordetro.ewd_communication.communication.workflow.base.BaseWorkflow
import com.lordetro.ewd_communication.communication.workflow.base.StepState
import com.lordetro.ewd_communication.model.InformationContainer
import java.util.Timer
import java.util.TimerTask

class ActionRead(
    override val motherWorkflow: BaseWorkflow,
    val characteristic: String,
    private val withDelay: Long = 0,
) : ActionWorkflow(motherWorkflow) {

    /**
     * Set only on the delayed path; each delayed execution overwrites both fields with its own
     * timer and task.
     */
    var timer: Timer? = null
    var timerTask: TimerTask? = null


    override fun onExecute(data: InformationContainer) {
        if (withDelay > 0) {
            val delayTimer = Timer()
            timer = delayTimer
            // Delayed read, only sent if the mother workflow is still active
            val task = (object : TimerTask() {
                override fun run() {
                    if (motherWorkflow.stepState == StepState.ACTIVE)
                    {
                        LogHelper.logWorkflowMessage(
                            this@ActionRead,
                            "ACTION READ WITH TIMEOUT CHARACTERISTIC: $characteristic"
                        )
                        BLEService.readCharacteristic(characteristic)
                    }
                    // The task and its Timer are cancelled after this single run, so the Timer
                    // thread ends whether or not the read was sent.
                    cancel()
                    delayTimer.cancel()
                    delayTimer.purge()
                }

            })
            timerTask = task
            delayTimer.schedule(task, withDelay)
        } else {
            LogHelper.logWorkflowMessage(this, "ACTION READ CHARACTERISTIC: $characteristic")
            BLEService.readCharacteristic(characteristic)
        }
        super.onExecute(data)
    }

}
