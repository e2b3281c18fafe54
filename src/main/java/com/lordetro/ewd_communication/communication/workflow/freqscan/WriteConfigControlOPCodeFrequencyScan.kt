/*
 * Runs a two-step exchange for the frequency scan config. It writes the config opcode to the given
 * characteristic, then waits on that same characteristic for a value matching that opcode. The
 * caller's write and response types are passed to both steps.
 */
package com.lordetro.ewd_communication.communication.workflow.freqscan

import com.lordetro.ewd_communication.communication.FrequencyScanProtocolAccess
import com.lordetro.ewd_communication.communication.REQUEST_TYPE
import com.lordetro.ewd_communication.communication.workflow.WriteValueOnConnectedDevice
import com.lordetro.ewd_communication.communication.workflow.base.ActionWorkflow
import com.lordetro.ewd_communication.communication.workflow.base.Workflow
import com.lordetro.ewd_communication.communication.workflow.read.AsynchronousWaitForValue
import com.lordetro.ewd_communication.model.response.GattValue

class WriteConfigControlOPCodeFrequencyScan(
    override val motherWorkflow: Workflow,
    val characteristic: String,
    val value: Any,
    typeOfWriteValue: REQUEST_TYPE,
    typeOfResponse: REQUEST_TYPE
) : ActionWorkflow(motherWorkflow, 3) {

    init {

        // The value written is always the config opcode, not any other data.
        workflowStepList.add(
            WriteValueOnConnectedDevice(
                this, characteristic, FrequencyScanProtocolAccess.OP_CODE_CONFIG,
                typeOfWriteValue, typeOfResponse
            )
        )

        // This step completes only when the characteristic reports a GattValue equal to the same
        // opcode that was just written.
        workflowStepList.add(
            AsynchronousWaitForValue(
                this, characteristic,
                GattValue(FrequencyScanProtocolAccess.OP_CODE_CONFIG), typeOfResponse
            )
        )
    }
}
