/*
 * Runs a firmware update on a device already connected in DFU mode. During construction the whole
 * file is read into memory and cut into 4096-byte frames. Each frame carries a little-endian CRC32
 * and a block number ahead of 4090 data bytes and is split into packets that fit the MTU. The
 * resulting FWUpdateBlock list goes to a TransferFile step, which sits between waits for replies
 * on the control characteristic, followed by the end opcode and the device's disconnect.
 */
package de.zenririo.sennheiser.winapp.bleplugin.communication.workflow

import de.zenririo.sennheiser.winapp.bleplugin.LogHelper
import de.zenririo.sennheiser.winapp.bleplugin.communication.FirmwareUpdateProtocolAccess
import de.zenririo.sennheiser.winapp.bleplugin.communication.REQUEST_TYPE
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base.ActionWorkflow
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base.Workflow
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.connect.ReceiveDisconnect
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.firmwareupdate.TransferFile
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.notification.AddNotification
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.notification.RemoveNotification
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.read.AsynchronousWaitForValue
import de.zenririo.sennheiser.winapp.bleplugin.model.FWUpdateBlock
import de.zenririo.sennheiser.winapp.bleplugin.model.FWUpdatePacket
import de.zenririo.sennheiser.winapp.bleplugin.model.response.FWUControlCharacteristicResponse

import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Arrays
import java.util.zip.CRC32

class FirmwareUpdateOnDFUConnectedDevice(override val motherWorkflow: Workflow, dfuControlCharacteristic: String, dfuDataCharacteristic: String, pathToFWFile: String, mtu: Int): ActionWorkflow(motherWorkflow) {

    private lateinit var file: File
    private var fileSize: Int = 0
    private var numberOfBlocks: Short = 0
    /**
     * Each frame is blockSize bytes: a 4-byte CRC, a 2-byte block number and dataBlockSize bytes
     * of file data, so 4 + 2 + 4090 = 4096.
     */
    private var blockSize: Int = 4096
    private var dataBlockSize: Int = blockSize - 6
    private var fwFileData: ByteArray = byteArrayOf()
    private var mtuSize = mtu - 3 //3 Bytes - 1Byte OpCode + 2Byte Handle
    private val listOfBlocks: ArrayList<FWUpdateBlock> = arrayListOf()

    /**
     * Reads the whole file into fwFileData and sets numberOfBlocks to fileSize / dataBlockSize
     * rounded up. For example, 10000 bytes gives remainder 1820, then (10000 - 1820) / 4090 = 2,
     * plus 1 makes 3 blocks.
     */
    private fun calculateBlocks(pathToFWFile: String) {

        //check size of file
        file = File(pathToFWFile)

        fileSize = file.length().toInt()
        fwFileData = ByteArray(fileSize)

        //Calculate number of blocks
        val remainder = fileSize % dataBlockSize
        numberOfBlocks = (((fileSize - remainder) / dataBlockSize) + if (remainder > 0) 1 else 0).toShort()

        val buff = BufferedInputStream(FileInputStream(file))
        buff.read(fwFileData, 0, fwFileData.size)
        buff.close()
    }

    /**
     * Builds one 4096-byte frame: the CRC32 of the padded 4090-byte data, then the block number,
     * both little-endian, then the data itself; the CRC also covers the padding bytes.
     */
    private fun getBlockDataFrame(blockNumber: Int): ByteArray {

        var data = getBlockData(blockNumber)

        if(data == null) {
            data = byteArrayOf()
        }

        //Calculate crc for data
        val crc = crc32(data, 0, data.size)

        val byteBuffer = ByteBuffer.allocate(data.size)
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN)

        for(byte in data) {
                byteBuffer.put(byte)
        }

        val byteBufferComplete = ByteBuffer.allocate(blockSize)
        byteBufferComplete.order(ByteOrder.LITTLE_ENDIAN)

        byteBufferComplete.putInt(crc)
        byteBufferComplete.putShort(blockNumber.toShort())

        byteBufferComplete.put(byteBuffer.array())

        return byteBufferComplete.array()
    }

    /**
     * Returns exactly dataBlockSize bytes starting at blockNumber * dataBlockSize. With a
     * 10000-byte file, block 2 starts at 8180 and its end of 12270 exceeds the size, so the first
     * branch yields 1820 file bytes followed by 2270 zeros.
     */
    private fun getBlockData(blockNumber: Int): ByteArray? {

        val offset = (blockNumber*dataBlockSize)
        val end: Int = offset + dataBlockSize

        val result: ByteArray

        if(end > fwFileData.size) {
            // java.util.Arrays pads with zeros past the end of the file
            result = Arrays.copyOfRange(fwFileData, offset, offset + dataBlockSize)
        } else {
            // Here the block fits in the file and sourceEnd works out to fwFileData.size, so
            // source runs from offset to the end of the file and the loop keeps only its first
            // dataBlockSize bytes.
            val sourceEnd = (offset + dataBlockSize) - ((offset + dataBlockSize) - fwFileData.size)
            val source = fwFileData.copyOfRange(offset, sourceEnd)

            val destination = ByteArray(dataBlockSize)
            for(i in 0 until dataBlockSize) {
                if(i < source.size) {
                    destination[i] = source[i]
                } else {
                    destination[i] = 15
                }
            }
            result = destination
        }
        return result
    }

    /**
     * CRC32.value holds an unsigned 32-bit result in a Long; toInt keeps the low 32 bits, so
     * putInt writes the same bit pattern.
     */
    private fun crc32(array: ByteArray, offset: Int, length: Int): Int {
        val crc32 = CRC32()
        crc32.update(array, offset, length)
        return crc32.value.toInt()
    }

    /**
     * Cuts a frame into packets of mtuSize bytes, with the last one shorter. With an mtu of 247,
     * mtuSize is 244: 4096 bytes give 16 full packets, and then a 192-byte packet becomes the
     * 17th.
     */
    private fun getPacketsForBlock(fwBlock: FWUpdateBlock): ArrayList<ByteArray> {

        val listOfPackets: ArrayList<ByteArray> = arrayListOf()
        var dataPacket: ByteArray = ByteArray(mtuSize)

        var currentIndex = 0

        for (index in fwBlock.data.indices) {
            dataPacket[currentIndex] = fwBlock.data[index]

            if (currentIndex == (dataPacket.size - 1)) {
                listOfPackets.add(dataPacket)

                // The next packet is sized to the bytes that remain, here min(244, 4096 - 3903 -
                // 1) = 192. After the final byte this allocates an empty array, which is never
                // added.
                dataPacket = ByteArray(Math.min(mtuSize, (fwBlock.data.size - index - 1)))
                currentIndex = 0
            }
            else {
                currentIndex++
            }
        }

        return listOfPackets
    }

    /**
     * This block runs after the property initializers above, because Kotlin executes them in
     * declaration order, so blockSize, dataBlockSize, mtuSize and listOfBlocks are already set
     * when the file is split.
     */
    init {

        LogHelper.logWorkflowMessage(this, "Looking for file in ${pathToFWFile}")

        // This call must come before the loop because it fills fwFileData and numberOfBlocks; an
        // empty file yields zero blocks, and the loop is skipped.
        this.calculateBlocks(pathToFWFile)

        LogHelper.logWorkflowMessage(this, "File size is ${fileSize} and resulting number of blocks are ${numberOfBlocks}")

        for (block in 0 until numberOfBlocks) {
            val fwUpdateBlock = FWUpdateBlock(getBlockDataFrame(block))

            val listOfPackets = getPacketsForBlock(fwUpdateBlock)

            for (packet in listOfPackets) {
                fwUpdateBlock.listFWUpdatePackets.add(FWUpdatePacket(packet))
            }
            listOfBlocks.add(fwUpdateBlock)
        }

       LogHelper.logWorkflowMessage(this, "List of blocks: ${listOfBlocks.size}")
       LogHelper.logWorkflowMessage(this, "Splitting the blocks in packets done")

        this.workflowStepList.add(AddNotification(this, dfuControlCharacteristic))
        // Waits, with up to 0x23 executions, for the reply to the start opcode before any block is
        // sent.
        this.workflowStepList.add(AsynchronousWaitForValue(this, dfuControlCharacteristic, FWUControlCharacteristicResponse(FirmwareUpdateProtocolAccess.DFU_OPCODE_RETURN, FirmwareUpdateProtocolAccess.DFU_OPCODE_START_UPDATE, 1, 0), REQUEST_TYPE.OPCODE_FWU, 0x23))
        this.workflowStepList.add(TransferFile(this,listOfBlocks,dfuControlCharacteristic,dfuDataCharacteristic,numberOfBlocks))
        // Waits for the reply to the transfer-block opcode that carries the last block's number,
        // numberOfBlocks - 1, since block numbers start at 0.
        this.workflowStepList.add(AsynchronousWaitForValue(this, dfuControlCharacteristic, FWUControlCharacteristicResponse(FirmwareUpdateProtocolAccess.DFU_OPCODE_RETURN, FirmwareUpdateProtocolAccess.DFU_OPCODE_TRANSFER_BLOCK, (numberOfBlocks-1).toShort(), 5), REQUEST_TYPE.OPCODE_FWU))
        this.workflowStepList.add(RemoveNotification(this, dfuControlCharacteristic))
        // The end opcode is written only after notifications on the control characteristic are
        // removed, and then the workflow waits for the device to disconnect.
        this.workflowStepList.add(WriteValueOnConnectedDevice(this, dfuControlCharacteristic, FirmwareUpdateProtocolAccess.DFU_OPCODE_END_UPDATE, REQUEST_TYPE.INTEGER, REQUEST_TYPE.INTEGER, false))
        this.workflowStepList.add(ReceiveDisconnect(this))

    }

}
