/*
 * Writes the frequency scan config opcode to one characteristic, then waits asynchronously for
 * that characteristic to report the same opcode. These run as two steps in order.
 */
package de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.freqscan

import de.zenririo.sennheiser.winapp.bleplugin.communication.FrequencyScanProtocolAccess
import de.zenririo.sennheiser.winapp.bleplugin.communication.REQUEST_TYPE
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.WriteValueOnConnectedDevice
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base.ActionWorkflow
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base.Workflow
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.read.AsynchronousWaitForValue
import de.zenririo.sennheiser.winapp.bleplugin.model.response.GattValue

/**
 * Help Command writing op code 1 to the given characteristic and waiting for the device to confirm it
 */
class WriteConfigControlOPCodeFrequencyScan(override val motherWorkflow: Workflow, val characteristic: String, val value: Any, typeOfWriteValue: REQUEST_TYPE, typeOfResponse: REQUEST_TYPE) : ActionWorkflow(motherWorkflow,3) {

    init {
        workflowStepList.add(WriteValueOnConnectedDevice(this, characteristic, FrequencyScanProtocolAccess.OP_CODE_CONFIG, typeOfWriteValue, typeOfResponse))
        // The expected value wraps the same opcode that was written, so the wait matches an echo
        // of the write.
        val gattValue = GattValue(FrequencyScanProtocolAccess.OP_CODE_CONFIG)
        workflowStepList.add(AsynchronousWaitForValue(this, characteristic, gattValue, typeOfResponse))
    }
}
