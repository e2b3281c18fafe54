package com.lordetro.ewd_communication.communication.workflow

import com.lordetro.ewd_communication.communication.GattValueHelper
import com.lordetro.ewd_communication.communication.REQUEST_TYPE
import com.lordetro.ewd_communication.communication.workflow.base.ActionWorkflowWithTimeout
import com.lordetro.ewd_communication.communication.workflow.base.Workflow
import com.lordetro.ewd_communication.communication.workflow.writevalue.ActionWrite
import com.lordetro.ewd_communication.communication.workflow.writevalue.ReceiveWritten
import com.lordetro.ewd_communication.model.response.GattValue

/**
 * Writes a value and then checks the readback against the value the write should produce, under
 * the timeout of the base class.
 */
class WriteValueOnConnectedDevice(
    private val motherWorkflow: Workflow,
    val characteristic: String,
    val value: Any,
    typeOfWriteValue: REQUEST_TYPE,
    typeOfResponse: REQUEST_TYPE,
    val response: Boolean = true,
    returnWrittenValue: Boolean = false
) : ActionWorkflowWithTimeout(motherWorkflow) {

    init {
        // Convert the written value to expected readback value
        val gattValueHelper = GattValueHelper()
        // Computed before the steps are added, so a conversion failure aborts construction instead
        // of a running workflow.
        val expectedGattValue: GattValue =
            gattValueHelper.getExpectedGattValue(value, typeOfResponse)

        // Execute Action
        workflowStepList.add(ActionWrite(this, characteristic, value, typeOfWriteValue, response))
        // Must follow ActionWrite: it compares the written characteristic against the expected
        // value derived from typeOfResponse.
        workflowStepList.add(
            ReceiveWritten(
                this,
                characteristic,
                expectedGattValue,
                typeOfResponse,
                returnWrittenValue
            )
        )
    }

    override fun getMotherWorkflow(): Workflow {
        return this.motherWorkflow
    }
}
