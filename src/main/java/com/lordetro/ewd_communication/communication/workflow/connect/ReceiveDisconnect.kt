/*
 * Checks a GATT disconnection result with GattDisconnectionResultChecker and routes it by status
 * code. On success or timeout it disconnects and closes BLEService locally, then passes the
 * checked result data on. A GATT error resets the parent workflow and pings Supervisor. Any other
 * status pings Supervisor with a WORKFLOW_ERROR container.
 */
package com.lordetro.ewd_communication.communication.workflow.connect

import com.lordetro.ewd_communication.BLEService
import com.lordetro.ewd_communication.LogHelper
import com.lordetro.ewd_communication.communication.StatusCode
import com.lordetro.ewd_communication.communication.checker.result.GattDisconnectionResultChecker
import com.lordetro.ewd_communication.communication.workflow.Supervisor
import com.lordetro.ewd_communication.communication.workflow.base.BaseWorkflow
import com.lordetro.ewd_communication.communication.workflow.base.ResultWorkflowWithTimeout
import com.lordetro.ewd_communication.model.InformationContainer

internal class ReceiveDisconnect(override val motherWorkflow: BaseWorkflow) :
    ResultWorkflowWithTimeout(motherWorkflow) {

    init {
        checker = GattDisconnectionResultChecker()
    }

    override fun onExecute(data: InformationContainer) {
        val checked = checker?.check(data)
        val checkedResponse = checked?.checkedResponse

        // Only a non-null response whose data is true is handled; a null checker, a null response
        // or any other data leaves the call with no effect.
        if (checkedResponse?.data == true) {
            when (checkedResponse.statusCode) {
                StatusCode.SUCCESS -> {
                    LogHelper.logWorkflowMessage(this, "DISCONNECTED")
                    BLEService.disconnect()
                    BLEService.close()
                    // checked is non-null here because checkedResponse was read from it.
                    super.onExecute(checked!!.resultData)
                }

                StatusCode.CONNECTION_GATT_ERROR -> {
                    LogHelper.errorWorkflowMessage(this, "${checkedResponse.statusCode} - $checkedResponse")
                    // reset receives the parent workflow rather than this step, so the whole
                    // enclosing workflow is reset before Supervisor is pinged.
                    reset(motherWorkflow)
                    Supervisor.ping()
                }

                // On timeout the disconnect is forced on this side, so the workflow continues as
                // if the device had disconnected.
                StatusCode.TIMEOUT -> {
                    LogHelper.logWorkflowMessage(this, "RECEIVE DISCONNECT TIMEOUT - DISCONNECT MANUALLY")
                    BLEService.disconnect()
                    BLEService.close()
                    super.onExecute(checked!!.resultData)
                }

                else -> {
                    LogHelper.errorWorkflowMessage(this, "$checkedResponse")
                    Supervisor.ping(
                        InformationContainer(
                            StatusCode.WORKFLOW_ERROR,
                            data = checkedResponse.data
                        )
                    )
                }
            }
        }
    }
}
