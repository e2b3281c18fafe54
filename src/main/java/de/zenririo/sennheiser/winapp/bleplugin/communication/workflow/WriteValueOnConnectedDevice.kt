/*
 * Writes one value to a characteristic of a connected device and then receives the written result.
 * Before queuing the two steps, it works out the response value to expect. It inherits the timeout
 * workflow defaults of a 1000 ms timeout and 15 executions.
 */
package de.zenririo.sennheiser.winapp.bleplugin.communication.workflow

import de.zenririo.sennheiser.winapp.bleplugin.communication.GattValueHelper
import de.zenririo.sennheiser.winapp.bleplugin.communication.REQUEST_TYPE
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base.ActionWorkflowWithTimeout
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base.Workflow
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.writevalue.ActionWrite
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.writevalue.ReceiveWritten

class WriteValueOnConnectedDevice(
    override val motherWorkflow: Workflow,
    val characteristic: String,
    val value: Any,
    typeOfWriteValue: REQUEST_TYPE,
    typeOfResponse: REQUEST_TYPE,
    val response: Boolean = true,
    returnWrittenValue: Boolean = false
) : ActionWorkflowWithTimeout(motherWorkflow) {

    init {
        // The expected value comes from the value being written, converted according to the
        // response type rather than the write type.
        val expectedResponseValue = GattValueHelper().getExpectedGattValue(value, typeOfResponse)
        // The response flag goes only to the write step, and returnWrittenValue goes only to the
        // receive step.
        workflowStepList.add(ActionWrite(this, characteristic, value, typeOfWriteValue, response))
        workflowStepList.add(ReceiveWritten(this, characteristic, expectedResponseValue, typeOfResponse, returnWrittenValue))
    }
}
