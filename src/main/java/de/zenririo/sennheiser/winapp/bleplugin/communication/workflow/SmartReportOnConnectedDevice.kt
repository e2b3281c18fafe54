/*
 * Reads the device log. Notifications are enabled on both logging characteristics, and one
 * write-collect step sends OP_CODE_READ_LOGS on the control characteristic, takes log-entry arrays
 * from the data characteristic and expects a success response on the control characteristic. Both
 * notifications are then removed. onFinish merges the collected entries, takes a module lifetime
 * from them and pings Supervisor with the JSON result.
 */
package de.zenririo.sennheiser.winapp.bleplugin.communication.workflow

import de.zenririo.sennheiser.winapp.bleplugin.communication.LoggingProtokollAccess
import de.zenririo.sennheiser.winapp.bleplugin.communication.REQUEST_TYPE
import de.zenririo.sennheiser.winapp.bleplugin.communication.StatusCode
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base.ActionWorkflow
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base.Workflow
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.notification.AddNotification
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.notification.RemoveNotification
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.writevalue.WriteCollectAndReceiveAsyncValues
import de.zenririo.sennheiser.winapp.bleplugin.model.InformationContainer
import de.zenririo.sennheiser.winapp.bleplugin.model.SmartReportLogDataResponse
import de.zenririo.sennheiser.winapp.bleplugin.model.SmartReportLogEntry
import de.zenririo.sennheiser.winapp.bleplugin.model.response.ControlCharacteristicResponse
import de.zenririo.sennheiser.winapp.bleplugin.model.response.GattResponse
import de.zenririo.sennheiser.winapp.bleplugin.model.response.SmartReportLogEntryListResponse

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonConfiguration

class SmartReportOnConnectedDevice(override val motherWorkflow: Workflow, loggingControlCharacteristic: String, private val loggingDataCharacteristic: String): ActionWorkflow(motherWorkflow)
{
    init
    {
        // workflow
        workflowStepList.add(AddNotification(this, loggingControlCharacteristic))
        workflowStepList.add(AddNotification(this, loggingDataCharacteristic))

        // Besides the expected control response, this step is given loggingDataCharacteristic and
        // SMART_REPORT_LOG_ENTRY_ARRAY for the log data; onFinish later keeps only COLLECT results
        // that hold entry lists.
        workflowStepList.add(WriteCollectAndReceiveAsyncValues(this, loggingControlCharacteristic, LoggingProtokollAccess.OP_CODE_READ_LOGS, REQUEST_TYPE.INTEGER, loggingControlCharacteristic, ControlCharacteristicResponse(LoggingProtokollAccess.OP_CODE_RETURN, LoggingProtokollAccess.OP_CODE_READ_LOGS, LoggingProtokollAccess.SUCCESS), REQUEST_TYPE.OPCODE, loggingDataCharacteristic, REQUEST_TYPE.SMART_REPORT_LOG_ENTRY_ARRAY))

        workflowStepList.add(RemoveNotification(this, loggingControlCharacteristic))
        workflowStepList.add(RemoveNotification(this, loggingDataCharacteristic))
    }

    override fun onFinish(data: InformationContainer)
    {
        val transformedBlocks = mutableListOf<SmartReportLogEntry>()
        // Blocks are joined in result order with no dedup or sorting; results with other value
        // types are skipped, and if none match, the list is empty.
        results.filter{it.statusCode == StatusCode.COLLECT}.filter{it.data is GattResponse}.filter{(it.data as GattResponse).value is SmartReportLogEntryListResponse}.forEach{ transformedBlocks.addAll(((it.data as GattResponse).value as SmartReportLogEntryListResponse).list)}

        var moduleLifetime = 0
        // moduleLifetime is the ticks of the first entry whose event is 19, or else 0; for
        // example, events [2, 19, 19] with ticks [10, 500, 900] give 500.
        if (transformedBlocks.any{it.event == 19})
            moduleLifetime = transformedBlocks.first{it.event == 19}.ticks

        val returnObject = SmartReportLogDataResponse(transformedBlocks, moduleLifetime)
        val returnString = Json(JsonConfiguration.Stable).stringify(SmartReportLogDataResponse.serializer(), returnObject)
        // The return JSON reaches Supervisor before super.onFinish runs.
        Supervisor.ping(InformationContainer(StatusCode.RETURN, returnString))
        super.onFinish(data)
    }
}
