/*
 * Judges the outcome of a GATT disconnection with GattDisconnectionResultChecker and decides how
 * the workflow goes on. Success and timeout both end in disconnect and close through BLEService
 * and continue with the checker's result data, so a timeout is handled like a finished disconnect.
 * A GATT connection error resets the parent workflow and pings the Supervisor without data, and
 * any other status is sent to the Supervisor as WORKFLOW_ERROR.
 */
package de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.connect

import de.zenririo.sennheiser.winapp.bleplugin.BLEService
import de.zenririo.sennheiser.winapp.bleplugin.LogHelper
import de.zenririo.sennheiser.winapp.bleplugin.communication.StatusCode
import de.zenririo.sennheiser.winapp.bleplugin.communication.checker.result.GattDisconnectionResultChecker
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.Supervisor
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base.BaseWorkflow
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base.ResultWorkflowWithTimeout
import de.zenririo.sennheiser.winapp.bleplugin.model.InformationContainer

class ReceiveDisconnect(override val motherWorkflow: BaseWorkflow) : ResultWorkflowWithTimeout(motherWorkflow) {
    init {
        checker = GattDisconnectionResultChecker()
    }

    override fun onExecute(data: InformationContainer) {
        val result = checker?.check(data)
        // Nothing at all happens unless the checked response data equals true; a false,
        // non-Boolean or null result leaves the workflow where it is.
        if (result?.checkedResponse?.data == true) {
            when (result.checkedResponse.statusCode) {
                StatusCode.SUCCESS -> {
                    LogHelper.logWorkflowMessage(this, "DISCONNECTED")
                    // Disconnect is called before close on success as well, so the local GATT
                    // state is released even after the remote side has confirmed the
                    // disconnection.
                    BLEService.disconnect()
                    BLEService.close()
                    super.onExecute(result.resultData)
                }
                StatusCode.CONNECTION_GATT_ERROR -> {
                    LogHelper.errorWorkflowMessage(this, result.checkedResponse.statusCode.toString() + " - " + result.checkedResponse.toString())
                    // The parent workflow is reset before the Supervisor is pinged, so the ping
                    // comes after the reset state is in place.
                    reset(motherWorkflow)
                    Supervisor.ping()
                }
                StatusCode.TIMEOUT -> {
                    LogHelper.logWorkflowMessage(this, "RECEIVE DISCONNECT TIMEOUT - DISCONNECT MANUALLY")
                    // On timeout the disconnect is forced locally and the workflow still
                    // continues, instead of reporting an error.
                    BLEService.disconnect()
                    BLEService.close()
                    super.onExecute(result.resultData)
                }
                else -> {
                    LogHelper.errorWorkflowMessage(this, result.checkedResponse.toString())
                    // As in the other branches, data is always true here, so the WORKFLOW_ERROR
                    // container carries true as its data.
                    Supervisor.ping(InformationContainer(StatusCode.WORKFLOW_ERROR, result.checkedResponse.data))
                }
            }
        }
    }
}
