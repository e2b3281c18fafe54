/*
 * Handles one incoming read or notification for a characteristic within a parent workflow. Each
 * InformationContainer goes through a ValueResultChecker built from the constructor arguments, and
 * only checked responses whose data equals true are acted on. The status code then picks the path:
 * SUCCESS hands the result data to the base ResultWorkflow, RETRY and GATT errors reset and ping
 * the Supervisor, COLLECT appends to the parent, and anything else reports WORKFLOW_ERROR. On
 * finish, the results gathered here are copied to the parent before the base finish runs.
 */
package de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.read

import de.zenririo.sennheiser.winapp.bleplugin.LogHelper
import de.zenririo.sennheiser.winapp.bleplugin.communication.REQUEST_TYPE
import de.zenririo.sennheiser.winapp.bleplugin.communication.StatusCode
import de.zenririo.sennheiser.winapp.bleplugin.communication.checker.result.ValueResultChecker
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.Supervisor
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base.BaseWorkflow
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base.ResultWorkflow
import de.zenririo.sennheiser.winapp.bleplugin.model.InformationContainer

class ReceiveReadOrNotification(override val motherWorkflow:BaseWorkflow,val characteristic: String, dataToReceive:Any? = null, typeOfResponse:REQUEST_TYPE): ResultWorkflow(motherWorkflow) {

    init {
        checker = ValueResultChecker(characteristic,dataToReceive,typeOfResponse, true)
    }

    override fun onExecute(data: InformationContainer) {

        // If the checker is null, check returns null, or data is false or null, the input is
        // ignored without any log.
        checker?.check(data)?.takeIf {
            it.checkedResponse?.data == true
        }?.run {

            when (this.checkedResponse.statusCode) {
                StatusCode.SUCCESS -> {
                    LogHelper.logWorkflowMessage(this@ReceiveReadOrNotification,"RECEIVED: ${this.resultData.toString()}")
                    super.onExecute(this.resultData)
                }
                StatusCode.RETRY -> {
                    LogHelper.errorWorkflowMessage(this@ReceiveReadOrNotification,"${this.checkedResponse.statusCode} -${this.checkedResponse.toString()}")
                    // RETRY and CONNECTION_GATT_ERROR share one path: log, reset with the parent
                    // workflow, then ping the Supervisor with no container.
                    reset(motherWorkflow)
                    Supervisor.ping()
                }
                StatusCode.CONNECTION_GATT_ERROR -> {
                    LogHelper.errorWorkflowMessage(this@ReceiveReadOrNotification,"${this.checkedResponse.statusCode} -${this.checkedResponse.toString()}")
                    reset(motherWorkflow)
                    Supervisor.ping()
                }
                StatusCode.COLLECT -> {
                    LogHelper.logWorkflowMessage(this@ReceiveReadOrNotification,"COLLECT: ${this.resultData.toString()}")
                    // Unlike SUCCESS, the base onExecute is not called here; the data only goes
                    // into the parent's results.
                    motherWorkflow.addResult(this.resultData)
                }
                else -> {
                    // No log is written here, and the container carries checkedResponse.data,
                    // which is always true in this branch because of the filter above.
                    Supervisor.ping(InformationContainer(StatusCode.WORKFLOW_ERROR, this.checkedResponse.data))
                }
            }
        }


    }

    override fun onFinish(data: InformationContainer) {
        // Results are copied one by one, in list order, to the parent before the base finish.
        results.forEach {
            motherWorkflow.addResult(it)
        }
        super.onFinish(data)
    }
}
