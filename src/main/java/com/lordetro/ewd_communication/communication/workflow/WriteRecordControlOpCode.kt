/*
 * Sends one record-control opcode to a device and returns the device's answer. The constructor
 * queues notifications on the control characteristic, an integer write of the opcode value whose
 * reply is expected on that same characteristic, a required read of the data characteristic as an
 * integer array, and finally the removal of the notification. onFinish scans the collected GATT
 * responses for a control response. It pings the Supervisor with that response, either as a number
 * string or as a mapped response code.
 */
package com.lordetro.ewd_communication.communication.workflow

import com.lordetro.ewd_communication.communication.REQUEST_TYPE
import com.lordetro.ewd_communication.communication.RecordControlOpCode
import com.lordetro.ewd_communication.communication.RecordControlResponseCode
import com.lordetro.ewd_communication.communication.StatusCode
import com.lordetro.ewd_communication.communication.workflow.base.ActionWorkflow
import com.lordetro.ewd_communication.communication.workflow.base.Workflow
import com.lordetro.ewd_communication.communication.workflow.notification.AddNotification
import com.lordetro.ewd_communication.communication.workflow.notification.RemoveNotification
import com.lordetro.ewd_communication.communication.workflow.writevalue.WriteAndReceiveAsyncValues
import com.lordetro.ewd_communication.model.InformationContainer
import com.lordetro.ewd_communication.model.response.ControlCharacteristicResponse
import com.lordetro.ewd_communication.model.response.GattResponse

class WriteRecordControlOpCode(
    override val motherWorkflow: Workflow,
    recordControlDataCharacteristic: String,
    recordControlCharacteristic: String,
    private val recordControlOpCode: RecordControlOpCode,
) : ActionWorkflow(motherWorkflow) {

    init {
        // Activate to get notified, when the write action executed
        workflowStepList.add(AddNotification(this, recordControlCharacteristic))

        // No expected response is given here (null), unlike the sync workflow, and the reply type
        // is OPCODE.
        workflowStepList.add(
            WriteAndReceiveAsyncValues(
                this,
                recordControlCharacteristic,
                recordControlOpCode.value,
                REQUEST_TYPE.INTEGER,
                recordControlCharacteristic,
                null,
                REQUEST_TYPE.OPCODE,
                false,
            )
        )

        // The read comes after the opcode write so the data reflects the executed command;
        // optional is false so only onFinish reports.
        workflowStepList.add(
            ReadValueOnConnectedDevice(
                this,
                recordControlDataCharacteristic,
                REQUEST_TYPE.INTEGER_ARRAY,
                optional = false
            )
        )

        // Deactivates the recordControlCharacteristic
        workflowStepList.add(RemoveNotification(this, recordControlCharacteristic))
    }


    override fun onFinish(data: InformationContainer) {

        // The last control characteristic response wins; NONE if there was none
        var responseCode: Any = RecordControlResponseCode.NONE
        // Every GattResponse result is scanned, not only those from the control characteristic,
        // and distinct() drops equal duplicates first; a later ControlCharacteristicResponse
        // overwrites an earlier one.
        results.filter { it.data is GattResponse }
            .distinct()
            .forEach {
                val value = (it.data as GattResponse).value
                if (value is ControlCharacteristicResponse) {
                    // For GET_WAVE_FORMAT_FLOAT the response number is passed through as text, so
                    // a response of 4 becomes "4"; every other opcode goes through fromInt and
                    // then toDartString.
                    responseCode = if (recordControlOpCode == RecordControlOpCode.GET_WAVE_FORMAT_FLOAT) {
                        value.response.toString()
                    } else {
                        RecordControlResponseCode.toDartString(
                            RecordControlResponseCode.fromInt(value.response)
                        )
                    }
                }
            }

        // responseCode stays NONE, an enum value rather than a string, when no control response
        // arrived.
        Supervisor.ping(InformationContainer(StatusCode.RETURN, responseCode))
        super.onFinish(data)
    }
}
