/*
 * Checks a GATT connection result with GattConnectionResultChecker and routes it by status code.
 * On success it passes the checked result data to the base class. A GATT error resets the parent
 * workflow and pings Supervisor, and any other status pings Supervisor with a WORKFLOW_ERROR
 * container. When the step finishes, it refreshes the Bluetooth cache first.
 */
package com.lordetro.ewd_communication.communication.workflow.connect.gattconnect

import com.lordetro.ewd_communication.BLEService
import com.lordetro.ewd_communication.LogHelper
import com.lordetro.ewd_communication.communication.StatusCode
import com.lordetro.ewd_communication.communication.checker.result.GattConnectionResultChecker
import com.lordetro.ewd_communication.communication.workflow.Supervisor
import com.lordetro.ewd_communication.communication.workflow.base.BaseWorkflow
import com.lordetro.ewd_communication.communication.workflow.base.ResultWorkflow
import com.lordetro.ewd_communication.model.InformationContainer

internal class ReceiveConnect(override val motherWorkflow: BaseWorkflow) :
    ResultWorkflow(motherWorkflow) {

    init {
        checker = GattConnectionResultChecker()
    }

    override fun onExecute(data: InformationContainer) {
        val checked = checker?.check(data)
        val checkedResponse = checked?.checkedResponse

        // A response is acted on only when its data is true; otherwise this call neither advances
        // the step nor reports anything.
        if (checkedResponse?.data == true) {
            when (checkedResponse.statusCode) {
                StatusCode.SUCCESS -> {
                    LogHelper.logWorkflowMessage(this,"CONNECTED")
                    // checked is non-null here because checkedResponse was read from it.
                    super.onExecute(checked!!.resultData)
                }

                StatusCode.CONNECTION_GATT_ERROR -> {
                    LogHelper.errorWorkflowMessage(this, "${checkedResponse.statusCode} - $checkedResponse")
                    // reset receives the parent GattConnect workflow, not this step, so both
                    // connect steps are reset together.
                    reset(motherWorkflow)
                    Supervisor.ping()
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

    override fun onFinish(data: InformationContainer) {
        BLEService.refreshBTCache()
        super.onFinish(data)
    }
}
