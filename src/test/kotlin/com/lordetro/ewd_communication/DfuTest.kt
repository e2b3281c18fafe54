/*
 * Runs the firmware update workflow against a scripted receiver. connectedInDfuMode scripts the
 * control point dc01 to answer each written opcode with a response built by fwu, connects in DFU
 * mode and expects the MTU 247 back. update has the host write a firmware file and calls
 * performFirmwareUpdate. The tests then check replies, progress events and the raw packets sent on
 * the data characteristic dd01.
 */
package com.lordetro.ewd_communication

import android.bluetooth.BluetoothDevice
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.zip.CRC32
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class DfuTest : Hosted() {
    private val receiver = "00:11:22:33:99:01"

    /**
     * Builds a 12-byte little-endian response in hex: the 0x1000 marker, the answered opcode, then
     * the block number and status as shorts. For example, fwu(2, 1, 1) is 00100000 02000000 0100
     * 0100.
     */
    private fun fwu(requested: Int, block: Int, status: Int) = ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN)
        .putInt(0x1000).putInt(requested).putShort(block.toShort()).putShort(status.toShort()).array()
        .joinToString("") { "%02x".format(it) }

    private fun connectOnDfu(address: String = receiver, checkBondState: Boolean = true) = call("connectOnDFU",
        mapOf("receiverUUID" to address, "remoteAccessCharacteristic" to uuid("aa01"), "checkBondState" to checkBondState))

    /** A receiver in DFU mode, connected, whose control point acknowledges [blocks] blocks. */
    private fun connectedInDfuMode(blocks: Int) {
        listOf("aa01", "dd01").forEach { device(receiver, "characteristic aa00 $it") }
        // The control point's starting value answers opcode 1 for block 1 with status 0.
        device(receiver, "characteristic aa00 dc01 ${fwu(1, 1, 0)}")
        // One once-only rule per block, so the n-th write of opcode 2 is answered with block n−1
        // and status 1.
        for (block in 0 until blocks) device(receiver, "after-write-once dc01 ${ints(2)} dc01 ${fwu(2, block, 1)}")
        // A read after the last block's answer returns status 5 for that block.
        device(receiver, "after-read dc01 ${fwu(2, blocks - 1, 1)} dc01 ${fwu(2, blocks - 1, 5)}")
        // Writing opcode 3 makes the receiver drop the link.
        device(receiver, "after-write dc01 ${ints(3)} drop")
        // Heard in a type-6 advertisement, the one connectOnDFU expects here.
        heard(receiver, 6)
        assertEquals("success {success=true, methodResult=247}", connectOnDfu())
    }

    private fun update(size: Int, path: String = "fw/update.bin"): String {
        host.step("file fw/update.bin $size")
        return call("performFirmwareUpdate", mapOf("fwFilePath" to path, "dfuControlCharacteristicUUID" to uuid("dc01"),
            "dfuDataCharacteristicUUID" to uuid("dd01"), "mtuSize" to 247))
    }

    @Test
    fun activateDfuModeWritesTheOpcodeAndEndsWhenTheLinkDrops() {
        connected(receiver, "dc01")
        device(receiver, "after-write dc01 ${ints(1)} drop")
        assertEquals(SUCCESS_FINISHED, call("activateDFUMode", mapOf("dfuControlCharacteristicUUID" to uuid("dc01"))))
        assertEquals(uuid("dc01") to ints(1), host.device(receiver).writes.last().let { (c, v) -> c.toString() to v.joinToString("") { "%02x".format(it) } })
    }

    @Test
    fun connectOnDfuAnswersTheMtuNotHeardOrAlreadyBonded() {
        connectedInDfuMode(1)
        assertEquals("success {success=false, methodResult=3}", connectOnDfu("00:11:22:33:99:99"))
        shadowOf(host.device(receiver).device).setBondState(BluetoothDevice.BOND_BONDED)
        assertEquals("success {success=false, methodResult=4}", connectOnDfu())
        assertEquals("success {success=true, methodResult=247}", connectOnDfu(checkBondState = false))
    }

    @Test
    fun performFirmwareUpdateSendsEachBlockAndTellsItsProgress() {
        host.step("listen firmware_update_progress_channel")
        connectedInDfuMode(3)
        // 10000 bytes at 4090 payload bytes per block make three blocks (4090, 4090, 1820),
        // matching the three scripted acknowledgements.
        assertEquals(SUCCESS_FINISHED, update(10000))
        // One progress event per block: 0, 50 and 100 for the three blocks.
        assertEquals(listOf("0.0", "50.0", "100.0"), events("firmware_update_progress_channel"))
    }

    @Test
    fun aMissingFirmwareFileStartsNoUpdate() {
        connectedInDfuMode(3)
        // A missing file is answered with not implemented and starts no update, so the next call,
        // with a file present, still finishes.
        assertEquals("not implemented", update(10000, "fw/missing.bin"))
        assertEquals(SUCCESS_FINISHED, update(10000))
    }

    @Test
    fun aLinkDroppedMidUpdateIsConnectionLost() {
        connectedInDfuMode(2)
        // The first write to the data characteristic, with any value, drops the link, and
        // methodResult 0 reports the connection as lost.
        device(receiver, "after-write-once dd01 * drop")
        assertEquals("success {success=false, methodResult=0}", update(5000))
        // The write in flight at the drop keeps its 1-s timer; let it run out before the next test's workflow.
        host.waitFor(1100)
    }

    @Test
    fun blocksAreFramedWithCrcAndNumberAndSplitByMtu() {
        connectedInDfuMode(2)
        assertEquals(SUCCESS_FINISHED, update(5000))
        val packets = host.device(receiver).writes.filter { it.first.toString() == uuid("dd01") }.map { it.second }
        // 244 bytes is the 247 MTU less 3.
        assertTrue(packets.all { it.size <= 244 })
        // Joined together, the packets split into 4096-byte frames: 4 CRC bytes, 2 block-number
        // bytes and 4090 payload bytes.
        val frames = packets.fold(ByteArray(0)) { all, packet -> all + packet }.toList().chunked(4096).map { it.toByteArray() }
        // The file the example's host writes, with the last block padded with zeros to 4090 bytes.
        val file = ByteArray(5000) { it.toByte() }.copyOf(2 * 4090)
        assertEquals(2, frames.size)
        frames.forEachIndexed { block, frame ->
            val buffer = ByteBuffer.wrap(frame).order(ByteOrder.LITTLE_ENDIAN)
            val crc = buffer.int
            assertEquals(block.toShort(), buffer.short)
            val payload = file.copyOfRange(block * 4090, block * 4090 + 4090)
            assertEquals(payload.toList(), frame.copyOfRange(6, 4096).toList())
            // The CRC32 covers only the payload, including padding, and is stored as the low 32
            // bits in a signed int.
            assertEquals(CRC32().apply { update(payload) }.value.toInt(), crc)
        }
    }
}
