/*
 * Issues a GATT read of the named characteristic through BLEService. The read happens at once when
 * withDelay is zero or less, and otherwise after withDelay milliseconds on a one-shot
 * java.util.Timer. Either way the base onExecute runs straight away, so the step moves on before a
 * delayed read is sent. The delayed read is only sent if the parent workflow is still ACTIVE when
 * the timer fires. The timer and task are kept in the public fields.
 */
package de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.read

import de.zenririo.sennheiser.winapp.bleplugin.BLEService
import de.zenririo.sennheiser.winapp.bleplugin.LogHelper
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base.ActionWorkflow
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base.BaseWorkflow
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base.StepState
import de.zenririo.sennheiser.winapp.bleplugin.model.InformationContainer
import java.util.Timer
import java.util.TimerTask

class ActionRead(
    override val motherWorkflow: BaseWorkflow,
    val characteristic: String,
    private val withDelay: Long = 0
) : ActionWorkflow(motherWorkflow) {

    var timer: Timer? = null
    var timerTask: TimerTask? = null

    override fun onExecute(data: InformationContainer) {

        if (withDelay > 0) {
            val delayTimer = Timer()
            timer = delayTimer

            val task = object : TimerTask() {

                override fun run() {
                    if (motherWorkflow.stepState == StepState.ACTIVE) {
                        LogHelper.logWorkflowMessage(
                            this@ActionRead,
                            "ACTION READ WITH TIMEOUT CHARACTERISTIC: $characteristic"
                        )
                        BLEService.readCharacteristic(characteristic)
                    }

                    // Cancelling the task and its own timer after the single run stops the timer's
                    // thread; without this, each delayed read would leave a thread alive.
                    cancel()
                    delayTimer.cancel()
                    delayTimer.purge()
                }
            }
            timerTask = task

            delayTimer.schedule(task, withDelay)

        } else {
            LogHelper.logWorkflowMessage(this, "ACTION READ CHARACTERISTIC: $characteristic")
            BLEService.readCharacteristic(characteristic)
        }

        super.onExecute(data)
    }
}
