package com.lordetro.ewd_communication

import android.bluetooth.BluetoothDevice
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ConnectionTest : Hosted() {
    private fun connectArguments(key: String, address: String) =
        mapOf(key to address, "remoteAccessCharacteristic" to uuid("aa01"))

    @Test
    fun connectToReceiverOnBondingAnswersFinishedNotHeardOrAlreadyBonded() {
        device("00:11:22:33:66:01", "characteristic aa00 aa01")
        // Type 2 is the bonding advertisement, the list connectToReceiverOnBonding searches.
        heard("00:11:22:33:66:01", 2)
        val arguments = connectArguments("receiverUUID", "00:11:22:33:66:01")
        assertEquals(SUCCESS_FINISHED, call("connectToReceiverOnBonding", arguments))
        // The remote access characteristic was written [1] with response.
        assertEquals("01", host.device("00:11:22:33:66:01").writes.single().second.joinToString("") { "%02x".format(it) })
        // An address never heard gets methodResult 3.
        assertEquals("success {success=false, methodResult=3}",
            call("connectToReceiverOnBonding", connectArguments("receiverUUID", "00:11:22:33:66:99")))
        // Once the device reports as bonded, the same heard address gets methodResult 4.
        shadowOf(host.device("00:11:22:33:66:01").device).setBondState(BluetoothDevice.BOND_BONDED)
        assertEquals("success {success=false, methodResult=4}", call("connectToReceiverOnBonding", arguments))
    }

    @Test
    fun eachConnectJobLooksInItsOwnList() {
        // Each job is paired with the advertisement type of its own list: monitoring 3, syncing 1,
        // tx connect 7.
        for ((method, key, type) in listOf(Triple("connectToReceiverOnMonitoring", "receiverUUID", 3),
                Triple("connectToTransmitterOnSyncing", "transmitterUUID", 1),
                Triple("connectToTransmitterOnTxConnect", "transmitterUUID", 7))) {
            val address = "00:11:22:33:66:1$type"
            device(address, "characteristic aa00 aa01")
            // Heard only in a bonding frame first: not in this job's list.
            heard(address, 2)
            assertEquals("success {success=false, methodResult=3}", call(method, connectArguments(key, address)))
            // Heard again in the job's own type, and now the connect finishes.
            heard(address, type)
            assertEquals(SUCCESS_FINISHED, call(method, connectArguments(key, address)))
        }
    }

    @Test
    fun bondWithReceiverSetsTheNameAsAliasAndWritesTheCustomerId() {
        // The GAP device name characteristic holds the ASCII bytes of EWD-ALIAS as hex. The bond
        // job applies that name as the device alias, as checked below.
        device("00:11:22:33:66:21", "characteristic 1800 2a00 ${"EWD-ALIAS".toByteArray().joinToString("") { "%02x".format(it) }}")
        connected("00:11:22:33:66:21", "aa02")
        assertEquals(SUCCESS_FINISHED, call("bondWithReceiver",
            mapOf("customerUUIDCharacteristicUUID" to uuid("aa02"), "customerUUID" to "1234")))
        val device = host.device("00:11:22:33:66:21")
        assertEquals("EWD-ALIAS", device.device.alias)
        // The customerUUID string "1234" must arrive as the number 1234 in the last write.
        assertEquals(ints(1234), device.writes.last().second.joinToString("") { "%02x".format(it) })
    }

    @Test
    fun unbondFromReceiverWaitsForTheBondToGo() {
        connected("00:11:22:33:66:31")
        val device = host.device("00:11:22:33:66:31").device
        // Gives the device a bond, so the unbond job has one to remove.
        shadowOf(device).setCreatedBond(true)
        device.createBond()
        val prefix = "reply ewd_communication unbondFromReceiver"
        host.step("call ewd_communication unbondFromReceiver")
        host.waitFor(500)
        // After 500 ms there is still no reply, even though the bond state already reads none. The
        // job waits for the broadcast.
        assertEquals(0, host.printed.count { it.startsWith(prefix) })
        assertEquals(BluetoothDevice.BOND_NONE, device.bondState)
        // Sends the change from bonded to none. BLEService's bond receiver passes it on and the
        // job ends.
        host.step("broadcast bond 00:11:22:33:66:31 none bonded")
        host.waitFor(500)
        assertEquals("$prefix: $SUCCESS_FINISHED", host.printed.single { it.startsWith(prefix) })
    }

    @Test
    fun disconnectJobsEndOnceTheDeviceHasDroppedTheLink() {
        // Runs the same check for both disconnect methods, connecting the same address again on
        // each pass.
        for (method in listOf("disconnectFromReceiver", "disconnectFromTransmitter")) {
            connected("00:11:22:33:66:41")
            assertEquals(SUCCESS_FINISHED, call(method, mapOf("closeCharacteristicUUID" to uuid("aa03"))))
            // The last write went to the close characteristic the call named.
            assertEquals(uuid("aa03"), host.device("00:11:22:33:66:41").writes.last().first.toString())
        }
    }

    @Test
    fun aDroppedLinkIsToldOnTheDisconnectionChannel() {
        host.step("listen disconnection_handler_channel")
        connected("00:11:22:33:66:51")
        // The device drops the link unprompted, so the drop comes from the device, not from a
        // method call.
        device("00:11:22:33:66:51", "drop")
        host.waitFor(300)
        assertEquals(listOf("{\"success\":false,\"result\":0}"), events("disconnection_handler_channel"))
    }

    @Test
    fun aFailedConnectionFailsAndStatus133IsRetried() {
        device("00:11:22:33:66:61", "characteristic aa00 aa01")
        // The first attempt ends with status 133 and is retried, and the retry ends with 8. That
        // gives two GATT objects and a failed call.
        device("00:11:22:33:66:61", "connection-status 133 8")
        heard("00:11:22:33:66:61", 3)
        val arguments = connectArguments("receiverUUID", "00:11:22:33:66:61")
        assertEquals("success {success=false, methodResult=true}", call("connectToReceiverOnMonitoring", arguments))
        assertEquals(2, shadowOf(host.device("00:11:22:33:66:61").device).bluetoothGatts.size)
        // A single 133 is followed by a retry that connects, which adds two more GATT objects,
        // four in all.
        device("00:11:22:33:66:61", "connection-status 133")
        assertEquals(SUCCESS_FINISHED, call("connectToReceiverOnMonitoring", arguments))
        assertEquals(4, shadowOf(host.device("00:11:22:33:66:61").device).bluetoothGatts.size)
    }
}
