package com.lordetro.ewd_communication.communication.workflow

import com.lordetro.ewd_communication.LogHelper
import com.lordetro.ewd_communication.communication.FirmwareUpdateProtocolAccess
import com.lordetro.ewd_communication.communication.REQUEST_TYPE
import com.lordetro.ewd_communication.communication.workflow.base.ActionWorkflow
import com.lordetro.ewd_communication.communication.workflow.base.WaitWorkflow
import com.lordetro.ewd_communication.communication.workflow.base.Workflow
import com.lordetro.ewd_communication.communication.workflow.connect.ReceiveDisconnect
import com.lordetro.ewd_communication.communication.workflow.firmwareupdate.TransferFile
import com.lordetro.ewd_communication.communication.workflow.notification.AddNotification
import com.lordetro.ewd_communication.communication.workflow.notification.RemoveNotification
import com.lordetro.ewd_communication.communication.workflow.read.AsynchronousWaitForValue
import com.lordetro.ewd_communication.model.FWUpdateBlock
import com.lordetro.ewd_communication.model.FWUpdatePacket
import com.lordetro.ewd_communication.model.response.FWUControlCharacteristicResponse
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Arrays
import java.util.zip.CRC32
import kotlin.math.min

/**
 * Workflow to update the firmware of a device connected in DFU mode
 */
class FirmwareUpdateOnDFUConnectedDevice(
    override val motherWorkflow: Workflow,
    dfuControlCharacteristic: String,
    dfuDataCharacteristic: String,
    fwFileData: ByteArray,
    mtu: Int
) : ActionWorkflow(motherWorkflow) {
    /**
     * Set once in calculateBlocks(); equals fwFileData.size.
     */
    private var fileSize = 0
    /**
     * Short, so a file needing more than 32767 blocks wraps when converted in calculateBlocks().
     */
    private var numberOfBlocks: Short = 0
    private var blockSize = 0
    private var dataBlockSize = 0
    private var fwFileData = ByteArray(0)
    private var mtuSize = 0
    private val listOfBlocks = ArrayList<FWUpdateBlock>()

    init {

        // Setting the needed block and packet sizes: a block starts with 6 bytes of metadata (crc32 and block number), packet size is based on the MTU
        blockSize = 4096
        // 4096 - 6 = 4090 bytes of firmware per block; the other 6 hold a 4-byte CRC32 and a
        // 2-byte block number.
        dataBlockSize = blockSize - 6
        // Each packet carries mtu - 3 bytes, e.g. an MTU of 247 gives 244-byte packets.
        mtuSize = mtu - 3


        this@FirmwareUpdateOnDFUConnectedDevice.fwFileData = fwFileData
        // Must run before the block loop below, which iterates numberOfBlocks.
        calculateBlocks()

        LogHelper.logWorkflowMessage(this@FirmwareUpdateOnDFUConnectedDevice,"File size is ${fileSize} and resulting number of blocks are ${numberOfBlocks}")

        // step one, fill blocks with packets
        for (i in 0 until numberOfBlocks) {
            //create block
            val block = FWUpdateBlock(getBlockDataFrame(i))
            // Packets are cut from the full 4096-byte frame, so header and padding are sent along
            // with the data.
            getPacketsForBlock(block).forEach{ byteArray ->
                block.listFWUpdatePackets.add(FWUpdatePacket(byteArray))
            }
            listOfBlocks.add(block)
        }
        LogHelper.logWorkflowMessage(this,"List of blocks: ${listOfBlocks.size}")
        LogHelper.logWorkflowMessage(this,"Splitting the blocks in packets done")
        // step 2, initiate update
        workflowStepList.add(
            AddNotification(this@FirmwareUpdateOnDFUConnectedDevice, dfuControlCharacteristic)
        )

        // The update starts only after the control characteristic reports the response expected
        // here; notifications must be enabled by the step before.
        workflowStepList.add(
            AsynchronousWaitForValue(
                this@FirmwareUpdateOnDFUConnectedDevice,
                dfuControlCharacteristic,
                FWUControlCharacteristicResponse(
                    FirmwareUpdateProtocolAccess.DFU_OPCODE_RETURN,
                    FirmwareUpdateProtocolAccess.DFU_OPCODE_START_UPDATE,
                    1,
                    0
                ),
                REQUEST_TYPE.OPCODE_FWU,
                35
            )
        )

        // step 3, transfer file
        workflowStepList.add(
            TransferFile(
                this@FirmwareUpdateOnDFUConnectedDevice,
                listOfBlocks,
                dfuControlCharacteristic,
                dfuDataCharacteristic,
                numberOfBlocks
            )
        )
        // wait for the update status of the last block
        workflowStepList.add(
            AsynchronousWaitForValue(
                this@FirmwareUpdateOnDFUConnectedDevice,
                dfuControlCharacteristic,
                FWUControlCharacteristicResponse(
                    FirmwareUpdateProtocolAccess.DFU_OPCODE_RETURN,
                    FirmwareUpdateProtocolAccess.DFU_OPCODE_TRANSFER_BLOCK,
                    (numberOfBlocks - 1).toShort(),
                    5
                ),
                REQUEST_TYPE.OPCODE_FWU
            )
        )

        //Remove Notification
        workflowStepList.add(
            RemoveNotification(this@FirmwareUpdateOnDFUConnectedDevice, dfuControlCharacteristic)
        )

        //Waiting for 2 seconds
        workflowStepList.add(
            WaitWorkflow(
                this@FirmwareUpdateOnDFUConnectedDevice,
                2000 //2 seconds
            )
        )

        // Value 3 on the control characteristic, sent without response, followed by waiting for
        // the device to disconnect.
        workflowStepList.add(
            WriteValueOnConnectedDevice(
                this@FirmwareUpdateOnDFUConnectedDevice,
                dfuControlCharacteristic,
                value = FirmwareUpdateProtocolAccess.DFU_OPCODE_END_UPDATE,
                REQUEST_TYPE.INTEGER,
                REQUEST_TYPE.INTEGER,
                withResponse = false
            )
        )//ExitProgramming

        // The device is expected to drop the link after the exit command, so the disconnect is
        // awaited as a step.
        workflowStepList.add(ReceiveDisconnect(this@FirmwareUpdateOnDFUConnectedDevice))

    }


    // step 1, divide file

    /**
     * Function that calculates the number of blocks which needs to be send and the file size
     */
    private fun calculateBlocks() {
        // Rounds the block count up: a 10000-byte file gives 10000 / 4090 = 2 with remainder 1820,
        // so 3 blocks.
        val modulo = fwFileData.size % dataBlockSize
        fileSize = fwFileData.size
        // An empty file gives 0 blocks, so no block is built and the final wait expects block
        // number -1.
        numberOfBlocks = (fwFileData.size / dataBlockSize + (if (modulo > 0) 1 else 0)).toShort()
    }

    /**
     * Function which looks at the given firmware package data and creates the needed blocks to be send
     * @param blockNumber of the current block which will be send
     * @return the block dataFrame with the correct crc32
     */
    private fun getBlockDataFrame(blockNumber: Int): ByteArray {
        // Always dataBlockSize bytes long, whichever branch of getBlockData runs.
        val data = getBlockData(blockNumber)

        // The CRC covers only the payload, not the block number.
        val crc32 =
            crc32(data, 0, data.size)
        // Copying bytes into a little-endian buffer leaves their order unchanged; byte order only
        // affects multi-byte puts.
        val dataLittleEndian = ByteBuffer.allocate(data.size).order(
            ByteOrder.LITTLE_ENDIAN
        )
        for (b in data) {
            dataLittleEndian.put(b)
        }
        val blockFrame = ByteBuffer.allocate(blockSize).order(
            ByteOrder.LITTLE_ENDIAN
        )
        // Frame layout: CRC32 at offset 0, block number at offset 4, payload from offset 6, all
        // multi-byte fields little-endian.
        blockFrame.putInt(crc32)
        blockFrame.putShort(blockNumber.toShort())
        blockFrame.put(dataLittleEndian.array())

        return blockFrame.array()
    }

    /**
     * Function which gets the block data based on the blockNumber that is requested
     *
     * @param blockNumber the number of the block for which the data is needed
     * @return block data which is needed
     */
    private fun getBlockData(blockNumber: Int): ByteArray {
        val blockData: ByteArray

        val startByte = blockNumber * dataBlockSize

        // Last, partial block: copyOfRange pads past the end of the file with zero bytes.
        if (startByte + dataBlockSize > fwFileData.size) {
            //most likely the EOF, so we use the rest of the data, filled up with zeros
            blockData = Arrays.copyOfRange(fwFileData, startByte, startByte + dataBlockSize)
        } else {
            // Full block. The end index reduces to fwFileData.size, so dataArray is the whole
            // remainder of the file.
            blockData = ByteArray(dataBlockSize)
            val dataArray = fwFileData.copyOfRange(
                startByte,
                startByte + dataBlockSize - (startByte + dataBlockSize - fwFileData.size)
            )
            // Only the first dataBlockSize bytes of dataArray are used.
            for (i in 0 until dataBlockSize) {
                if (i < dataArray.size) {
                    blockData.set(i, dataArray[i])
                } else {
                    //fill rest of array with blank bytes
                    blockData[i] = 0xf
                }
            }
        }
        return blockData
    }

    /**
     * Function which creates the checksume for the found array of bytes
     *
     * @param input the input array which needs to be validated
     * @param offset the offset of the array. In most cases just 0
     * @param length the length of the array
     * @return the calculated checkSum
     */
    private fun crc32(input: ByteArray, offset: Int, length: Int): Int {
        val crc32 = CRC32()
        crc32.update(input, offset, length)
        // CRC32.value is an unsigned 32-bit value in a Long; toInt keeps the same 32 bits.
        return crc32.value.toInt()
    }

    /**
     * Function which divides the provided FWUpdateBlock into packets which match to the provided cap aka MTU size
     *
     * @param fwBlock to be divided
     * @return list of the created packets
     */
    private fun getPacketsForBlock(fwBlock: FWUpdateBlock): ArrayList<ByteArray> {
        val listOfPackets = ArrayList<ByteArray>()
        // The last packet of a block can be shorter than mtuSize: it gets only the bytes that
        // remain.
        var byteArray = ByteArray(mtuSize)
        var currentIndex = 0
        fwBlock.data.forEachIndexed { index, byte ->
            byteArray[currentIndex] = byte
            // A packet is stored only once full; with a 4096-byte frame and mtuSize 244, that
            // gives 16 packets of 244 and one of 192.
            if (currentIndex == byteArray.size - 1) {
                listOfPackets.add(byteArray)
                // After the final byte this allocates a zero-length array that is never filled or
                // added.
                byteArray = ByteArray(min(mtuSize, fwBlock.data.size - index - 1))
                currentIndex = 0
            } else {
                currentIndex++
            }
        }
        return listOfPackets
    }
}
