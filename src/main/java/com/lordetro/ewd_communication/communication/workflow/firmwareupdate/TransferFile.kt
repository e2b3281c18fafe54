/*
 * Sends a firmware image to the device one block at a time over two characteristics. nextBlock
 * fills the step list for the block at currentBlockNumber: first a transfer-block opcode write on
 * the control characteristic, then a 50 wait and a data write for each packet, and last a wait for
 * an acknowledgement on the control characteristic. When those steps end, onFinish reports
 * progress to Supervisor. It then either advances currentBlockNumber and rebuilds the list, or,
 * after the last block, hands off to the base finish. The init block builds the steps for block 0,
 * so they are ready before anything runs.
 */
package com.lordetro.ewd_communication.communication.workflow.firmwareupdate

import com.lordetro.ewd_communication.communication.FirmwareUpdateProtocolAccess
import com.lordetro.ewd_communication.communication.REQUEST_TYPE
import com.lordetro.ewd_communication.communication.StatusCode
import com.lordetro.ewd_communication.communication.workflow.Supervisor
import com.lordetro.ewd_communication.communication.workflow.WriteValueOnConnectedDevice
import com.lordetro.ewd_communication.communication.workflow.base.ActionWorkflow
import com.lordetro.ewd_communication.communication.workflow.base.BaseWorkflow
import com.lordetro.ewd_communication.communication.workflow.base.StepState
import com.lordetro.ewd_communication.communication.workflow.base.WaitWorkflow
import com.lordetro.ewd_communication.communication.workflow.read.AsynchronousWaitForValue
import com.lordetro.ewd_communication.model.FWUpdateBlock
import com.lordetro.ewd_communication.model.InformationContainer
import com.lordetro.ewd_communication.model.response.FWUControlCharacteristicResponse
import com.lordetro.ewd_communication.model.response.GattResponse

/**
 * The second ActionWorkflow argument grows by 30 per block, so 5 blocks give 150.
 */
class TransferFile(
        override val motherWorkflow: BaseWorkflow,
        private val firmwareUpdateBlockList: ArrayList<FWUpdateBlock>,
        private val dfuControlCharacteristic: String,
        private val dfuDataCharacteristic: String,
        private val numberOfBlocks: Short,
        ) : ActionWorkflow(motherWorkflow, 30 * numberOfBlocks) {

    /**
     * Indexes firmwareUpdateBlockList and is put into the expected acknowledgement. It runs from 0
     * to numberOfBlocks - 1, so the list needs at least numberOfBlocks entries or the indexing
     * fails.
     */
    private var currentBlockNumber: Short = 0

    init {
        nextBlock()
    }


    private fun nextBlock() {

        // Clearing first keeps the steps of the previous block from staying in the list and
        // running again.
        workflowStepList.clear()
        workflowStepList.add(WriteValueOnConnectedDevice(this, dfuControlCharacteristic, FirmwareUpdateProtocolAccess.DFU_OPCODE_TRANSFER_BLOCK, requestType = REQUEST_TYPE.INTEGER, peerRequestType = REQUEST_TYPE.INTEGER))
        // Each packet adds two steps, so a block of 3 packets gives 1 + 6 + 1 = 8 steps in total.
        firmwareUpdateBlockList[currentBlockNumber.toInt()].listFWUpdatePackets.forEach {
            workflowStepList.add(WaitWorkflow(motherWorkflow = this, waitFor = 50))
            workflowStepList.add(WriteValueOnConnectedDevice(this, dfuDataCharacteristic, it.data, REQUEST_TYPE.BYTE_ARRAY, REQUEST_TYPE.BYTE_ARRAY, false))
        }
        // The expected response carries currentBlockNumber, so the acknowledgement must name the
        // block that was just sent.
        workflowStepList.add(
                // Firmware Update Control characteristic for each Block
                AsynchronousWaitForValue(this, dfuControlCharacteristic, FWUControlCharacteristicResponse(FirmwareUpdateProtocolAccess.DFU_OPCODE_RETURN,
                        FirmwareUpdateProtocolAccess.DFU_OPCODE_TRANSFER_BLOCK, currentBlockNumber, FirmwareUpdateProtocolAccess.DATA_STATUS_ACK),
                        typeOfResponse = REQUEST_TYPE.OPCODE_FWU)
        )
    }

    override fun onFinish(data: InformationContainer) {
        (data.data as? GattResponse)?.value?.let {
            // Progress is reported only for a successful response of this type, but the block
            // still advances below whatever the status.
            if (data.statusCode == StatusCode.SUCCESS && it is FWUControlCharacteristicResponse) {

                // With 5 blocks, sequence number 2 gives 2 / 4 * 100 = 50 percent. A single block
                // is the whole update, so it gives 100 percent.
                val percentage = if (numberOfBlocks > 1) it.sequenceNumber / (numberOfBlocks.toDouble() - 1) * 100 else 100.0
                Supervisor.ping(InformationContainer(StatusCode.RETURN, percentage))
            }
        }
        // With 3 blocks, finishing blocks 0 and 1 advances, while block 2 fails 2 < 2 and ends the
        // transfer. With 0 or 1 blocks, it ends after the first pass.
        if (currentBlockNumber < numberOfBlocks - 1) {
            currentBlockNumber++
            nextBlock()
            // The workflow stays ACTIVE here instead of reaching super.onFinish, so the newly
            // built step list is what remains to run.
            setState(StepState.ACTIVE, data)
        } else {
            // The base finish is reached only after the last block has been acknowledged.
            super.onFinish(data)
        }
    }
}
