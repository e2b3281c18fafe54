/*
 * Writes one value to a characteristic and then checks the write. The expected readback is
 * computed once, at construction, from the value and peerRequestType. The write itself uses
 * requestType and withResponse. ReceiveWritten then compares against that precomputed expected
 * value and also receives returnWrittenValue.
 */
package com.lordetro.ewd_communication.communication.workflow

import com.lordetro.ewd_communication.communication.GattValueHelper
import com.lordetro.ewd_communication.communication.REQUEST_TYPE
import com.lordetro.ewd_communication.communication.workflow.base.ActionWorkflowWithTimeout
import com.lordetro.ewd_communication.communication.workflow.base.Workflow
import com.lordetro.ewd_communication.communication.workflow.writevalue.ActionWrite
import com.lordetro.ewd_communication.communication.workflow.writevalue.ReceiveWritten
import com.lordetro.ewd_communication.model.response.GattValue

class WriteValueOnConnectedDevice(
    override val motherWorkflow: Workflow,
    val characteristicUUID: String,
    val value: Any,
    requestType: REQUEST_TYPE,
    peerRequestType: REQUEST_TYPE,
    val withResponse: Boolean = true,
    returnWrittenValue: Boolean = false
) : ActionWorkflowWithTimeout(motherWorkflow) {

    init {
        // Convert the written value to expected readback value
        val gattValueHelper = GattValueHelper()
        // requestType shapes the outgoing write and peerRequestType shapes the value expected
        // back, so the two types may differ.
        val expectedGattValue: GattValue =
            gattValueHelper.getExpectedGattValue(value, peerRequestType)

        // Execute Action
        workflowStepList.add(ActionWrite(this, characteristicUUID, value, requestType, withResponse))
        // Must follow ActionWrite: it compares the written characteristic against the expected
        // value derived from peerRequestType.
        workflowStepList.add(
            ReceiveWritten(
                this,
                characteristicUUID,
                expectedGattValue,
                peerRequestType,
                returnWrittenValue
            )
        )
    }
}
