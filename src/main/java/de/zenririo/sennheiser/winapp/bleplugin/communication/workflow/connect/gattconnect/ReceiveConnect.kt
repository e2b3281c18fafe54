/*
 * Checks a GATT connection outcome with a GattConnectionResultChecker and routes it by status. On
 * success it continues the parent workflow with the checker's result data. On a GATT connection
 * error it resets the parent and pings the Supervisor, and any other status reports a workflow
 * error. On finish it refreshes the Bluetooth cache through BLEService first.
 */
package de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.connect.gattconnect

import de.zenririo.sennheiser.winapp.bleplugin.BLEService
import de.zenririo.sennheiser.winapp.bleplugin.LogHelper
import de.zenririo.sennheiser.winapp.bleplugin.communication.StatusCode
import de.zenririo.sennheiser.winapp.bleplugin.communication.checker.result.GattConnectionResultChecker
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.Supervisor
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base.BaseWorkflow
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base.ResultWorkflow
import de.zenririo.sennheiser.winapp.bleplugin.model.InformationContainer

/**
 * Helper class to connect to gatt services of connected bluetooth device
 *
 * @param motherWorkflow parent command
 */
class ReceiveConnect(override val motherWorkflow: BaseWorkflow) : ResultWorkflow(motherWorkflow) {
    init {
        // Set at construction; if it were null, the safe call in onExecute would skip all
        // handling.
        checker = GattConnectionResultChecker()
    }

    override fun onExecute(data: InformationContainer) {
        val checkedCommand = checker?.check(data)
        checkedCommand?.let {
            // Only data equal to true is handled; false, null or non-Boolean data makes the call
            // do nothing.
            if(checkedCommand.checkedResponse.data==true) {
                when (checkedCommand.checkedResponse.statusCode) {
                    StatusCode.SUCCESS -> {
                        LogHelper.logWorkflowMessage(this, "CONNECTED")
                        super.onExecute(checkedCommand.resultData)
                    }
                    StatusCode.CONNECTION_GATT_ERROR -> {
                        LogHelper.errorWorkflowMessage(
                            this,
                            "${checkedCommand.checkedResponse.statusCode} - ${checkedCommand.checkedResponse}"
                        )
                        // Unlike the other error branch, this resets the parent and then pings the
                        // Supervisor with no container.
                        reset(motherWorkflow)
                        Supervisor.ping()
                    }
                    else -> {
                        LogHelper.errorWorkflowMessage(this, "${checkedCommand.checkedResponse}")
                        // The error carries the checked data, which is always true here because of
                        // the check above.
                        Supervisor.ping(InformationContainer(StatusCode.WORKFLOW_ERROR, checkedCommand.checkedResponse.data))
                    }
                }
            }

        }
    }

    override fun onFinish(data: InformationContainer) {
        BLEService.refreshBTCache()
        super.onFinish(data)
    }
}
