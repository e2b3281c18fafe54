/*
 * Handles the result of GATT service discovery. Incoming data is judged by a
 * ServicesDiscoveredResultChecker, and only a checked response whose data equals true is handled.
 * SUCCESS passes the result data to the base ResultWorkflow, and any other status is logged and
 * reported to the Supervisor as WORKFLOW_ERROR. On finish, it logs every discovered service UUID
 * with its characteristic UUIDs indented beneath.
 */
package de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.servicediscovery

import de.zenririo.sennheiser.winapp.bleplugin.BLEService
import de.zenririo.sennheiser.winapp.bleplugin.LogHelper
import de.zenririo.sennheiser.winapp.bleplugin.communication.StatusCode
import de.zenririo.sennheiser.winapp.bleplugin.communication.checker.result.ServicesDiscoveredResultChecker
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.Supervisor
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base.BaseWorkflow
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base.ResultWorkflow
import de.zenririo.sennheiser.winapp.bleplugin.model.InformationContainer

class ReceiveServiceDiscovery(override val motherWorkflow:BaseWorkflow): ResultWorkflow(motherWorkflow) {

    init {
        checker=ServicesDiscoveredResultChecker()
    }

    override fun onExecute(data: InformationContainer) {


        // takeIf runs on a nullable result, so a null checker or null check result is dropped
        // without any log.
        checker?.check(data).takeIf{
            it?.checkedResponse?.data == true
        }?.run {

            when (this.checkedResponse.statusCode) {
                StatusCode.SUCCESS -> {
                    LogHelper.logWorkflowMessage(this@ReceiveServiceDiscovery,"SERVICE DISCOVERY RECEIVED")
                    super.onExecute(this.resultData)
                }
                else -> {
                    LogHelper.errorWorkflowMessage(this@ReceiveServiceDiscovery,this.checkedResponse.toString())
                    Supervisor.ping(InformationContainer(StatusCode.WORKFLOW_ERROR, this.checkedResponse.data))
                }
            }
        }

    }

    override fun onFinish(data: InformationContainer) {
        LogHelper.logWorkflowMessage(this,"GATT SERVICES DISCOVERED")


        // When supportedGattServices is null nothing is logged, but super.onFinish still runs.
        BLEService.supportedGattServices?.forEach { service ->
            val serviceUUID = service.uuid.toString()
            LogHelper.logWorkflowMessage(this,serviceUUID)

            service.characteristics.forEach { characteristic ->
                LogHelper.logWorkflowMessage(this,"        |________ ${characteristic.uuid}")
            }
        }

        super.onFinish(data)
    }
}
