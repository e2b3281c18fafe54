/*
 * Fetches the device's stored log entries over a control and a data characteristic and hands them
 * to the Supervisor as JSON. The steps run in list order: notifications are enabled on both
 * characteristics, a read-logs opcode is written to the control characteristic while the expected
 * control reply and the log-entry arrays from the data characteristic are collected, and then both
 * notifications are removed. onFinish merges the log entries from every matching collected result,
 * picks a tick value, serializes the combined report and pings the Supervisor before calling the
 * base finish.
 */
package com.lordetro.ewd_communication.communication.workflow

import com.lordetro.ewd_communication.communication.LoggingProtokollAccess
import com.lordetro.ewd_communication.communication.REQUEST_TYPE
import com.lordetro.ewd_communication.communication.StatusCode
import com.lordetro.ewd_communication.communication.workflow.base.ActionWorkflow
import com.lordetro.ewd_communication.communication.workflow.base.Workflow
import com.lordetro.ewd_communication.communication.workflow.notification.AddNotification
import com.lordetro.ewd_communication.communication.workflow.notification.RemoveNotification
import com.lordetro.ewd_communication.communication.workflow.writevalue.WriteCollectAndReceiveAsyncValues
import com.lordetro.ewd_communication.model.InformationContainer
import com.lordetro.ewd_communication.model.SmartReportLogDataResponse
import com.lordetro.ewd_communication.model.SmartReportLogEntry
import com.lordetro.ewd_communication.model.response.ControlCharacteristicResponse
import com.lordetro.ewd_communication.model.response.GattResponse
import com.lordetro.ewd_communication.model.response.SmartReportLogEntryListResponse

import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class SmartReportOnConnectedDevice(
    override val motherWorkflow: Workflow,
    loggingControlCharacteristic: String,
    private val loggingDataCharacteristic: String) :
    ActionWorkflow(motherWorkflow) {

    init {
        // Both notifications are added before the write step, because that step waits for values
        // arriving on these characteristics.
        workflowStepList += AddNotification( this, loggingControlCharacteristic)
        workflowStepList += AddNotification( this, loggingDataCharacteristic)
        // Writes OP_CODE_READ_LOGS as an integer to the control characteristic and expects a
        // control reply of OP_CODE_RETURN, OP_CODE_READ_LOGS and SUCCESS, parsed as an opcode;
        // values on the data characteristic are parsed as log-entry arrays.
        workflowStepList += WriteCollectAndReceiveAsyncValues(
                this,
                loggingControlCharacteristic,
                LoggingProtokollAccess.OP_CODE_READ_LOGS,
                REQUEST_TYPE.INTEGER,
                loggingControlCharacteristic,
                ControlCharacteristicResponse(
                    LoggingProtokollAccess.OP_CODE_RETURN,
                    LoggingProtokollAccess.OP_CODE_READ_LOGS,
                    LoggingProtokollAccess.SUCCESS
                ),
                REQUEST_TYPE.OPCODE,
                loggingDataCharacteristic,
                REQUEST_TYPE.SMART_REPORT_LOG_ENTRY_ARRAY,
            )
        // Notifications are removed only after the collecting step, in the same order they were
        // added.
        workflowStepList += RemoveNotification( this, loggingControlCharacteristic)
        workflowStepList += RemoveNotification( this, loggingDataCharacteristic)
    }

    override fun onFinish(data: InformationContainer) {
        val logEntryList = mutableListOf<SmartReportLogEntry>()
        // Only COLLECT results whose GattResponse value is a log-entry list count, and their
        // entries are appended in result order; for example, results holding 3 and 2 entries give
        // one list of 5.
        results
                .filter { container -> container.statusCode == StatusCode.COLLECT &&
                                        (container.data as? GattResponse)?.value is SmartReportLogEntryListResponse
                }
                .forEach { result ->
                   (result.data as? GattResponse)?.value?.let {
                       if(it is SmartReportLogEntryListResponse) logEntryList.addAll(it.list)
                   }
                }

        // ticks of the first entry with event 19, or 0 if there is none
        val tick = logEntryList.firstOrNull { it.event == 19 }?.ticks ?: 0

        val smartReportLogDataResponse = SmartReportLogDataResponse(logEntryList, tick)
        val returnString = Json.encodeToString(smartReportLogDataResponse)
        // The report reaches the Supervisor directly; unlike the read workflow, no result is
        // copied into motherWorkflow.
        Supervisor.ping(
                InformationContainer(StatusCode.RETURN, returnString)
        )

        super.onFinish(data)
    }

}
