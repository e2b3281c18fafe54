/*
 * Sends a firmware image block by block. For the current block it builds a step list that writes
 * the transfer-block opcode to the control characteristic, then writes each packet of the block to
 * the data characteristic after a WaitWorkflow of 50. Last, it waits for a control acknowledgment
 * carrying that block number. When onFinish is called, it reports progress to the Supervisor. It
 * then either advances to the next block, rebuilds the list and reactivates the step, or finishes
 * through the parent class after the last block.
 */
package de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.firmwareupdate

import de.zenririo.sennheiser.winapp.bleplugin.communication.FirmwareUpdateProtocolAccess
import de.zenririo.sennheiser.winapp.bleplugin.communication.REQUEST_TYPE
import de.zenririo.sennheiser.winapp.bleplugin.communication.StatusCode
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.Supervisor
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.WriteValueOnConnectedDevice
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base.ActionWorkflow
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base.BaseWorkflow
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base.StepState
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base.WaitWorkflow
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.read.AsynchronousWaitForValue
import de.zenririo.sennheiser.winapp.bleplugin.model.FWUpdateBlock
import de.zenririo.sennheiser.winapp.bleplugin.model.FWUpdatePacket
import de.zenririo.sennheiser.winapp.bleplugin.model.InformationContainer
import de.zenririo.sennheiser.winapp.bleplugin.model.response.FWUControlCharacteristicResponse
import de.zenririo.sennheiser.winapp.bleplugin.model.response.GattResponse

import java.util.ArrayList

/**
 * Help Command for transferring file which consists of several blocks of data
 */
class TransferFile(override val motherWorkflow: BaseWorkflow, private val firmwareUpdateBlockList: ArrayList<FWUpdateBlock>,
                   private val dfuControlCharacteristic: String, private val dfuDataCharacteristic: String, private val numberOfBlocks:Short) : ActionWorkflow(motherWorkflow, numberOfBlocks * 30) {

    /**
     * Index into firmwareUpdateBlockList and the sequence number expected in the acknowledgment;
     * declared before init so it is already 0 when the first list is built.
     */
    private var currentBlockNumber:Short = 0

    init {
        nextBlock()
    }

    private fun nextBlock(){
        // Clearing drops the previous block's steps so only the current block's steps run.
        workflowStepList.clear()
        workflowStepList.add(WriteValueOnConnectedDevice(this,dfuControlCharacteristic,FirmwareUpdateProtocolAccess.DFU_OPCODE_TRANSFER_BLOCK,REQUEST_TYPE.INTEGER, REQUEST_TYPE.INTEGER))
        // A block with no packets yields just the opcode write and the acknowledgment wait.
        for(fwUpdatePacket: FWUpdatePacket in firmwareUpdateBlockList[currentBlockNumber.toInt()].listFWUpdatePackets){
            workflowStepList.add(WaitWorkflow(this, 50))
            workflowStepList.add(WriteValueOnConnectedDevice(this,dfuDataCharacteristic, fwUpdatePacket.data, REQUEST_TYPE.BYTE_ARRAY,
                    REQUEST_TYPE.BYTE_ARRAY, false))
        }
        // Expects a return opcode that echoes the transfer-block opcode, the current block number
        // and an ACK status.
        workflowStepList.add((AsynchronousWaitForValue(this, dfuControlCharacteristic, FWUControlCharacteristicResponse(FirmwareUpdateProtocolAccess.DFU_OPCODE_RETURN,FirmwareUpdateProtocolAccess.DFU_OPCODE_TRANSFER_BLOCK,currentBlockNumber,FirmwareUpdateProtocolAccess.DATA_STATUS_ACK), REQUEST_TYPE.OPCODE_FWU)))
    }

    override fun onFinish(data: InformationContainer) {
        val response = data.data
        // Progress is reported only for a successful GattResponse holding a control response;
        // otherwise the block still advances.
        if(data.statusCode == StatusCode.SUCCESS && response is GattResponse && response.value is FWUControlCharacteristicResponse){
            // Progress equals sequence number divided by (numberOfBlocks - 1), times 100; for
            // example, block 2 of 5 blocks gives 2 / 4 * 100 = 50.0. A single block gives 100.0.
            val percentage = if (numberOfBlocks > 1) (response.value as FWUControlCharacteristicResponse).sequenceNumber.toDouble() / (numberOfBlocks-1).toDouble() * 100 else 100.0
            Supervisor.ping(InformationContainer(StatusCode.RETURN, percentage))
        }
        // With 3 blocks, finishing block 0 or 1 moves on; finishing block 2 fails this test and
        // ends the transfer.
        if(currentBlockNumber < numberOfBlocks - 1){
            currentBlockNumber ++
            nextBlock()
            setState(StepState.ACTIVE, data)
        }else {
            super.onFinish(data)
        }
    }


}
