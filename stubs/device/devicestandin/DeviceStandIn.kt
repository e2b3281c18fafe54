// Stand-in for the wireless device (a receiver or transmitter) under Robolectric. It advertises
// what it is given into the active LE scans, and it answers the GATT operations the program makes
// from the services, characteristics and rules it is given. Robolectric's Bluetooth shadows call
// back inside each call; this device answers asynchronously instead, from its own radio thread,
// as a device does.
package devicestandin

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.os.SystemClock
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import org.robolectric.Shadows.shadowOf

class DeviceStandIn(private val context: Context, val address: String) {
    /**
     * What the device does after the program writes (or reads, [onRead]) [value] (null: any value)
     * on [trigger]: [target] takes [targetValue] and notifies it, or a null target drops the link.
     * A rule [once] is used up by the first operation it answers, in the order rules were given.
     */
    class Rule(val trigger: UUID, val value: ByteArray?, val target: UUID?, val targetValue: ByteArray?,
               val onRead: Boolean = false, val once: Boolean = false)

    private val adapter: BluetoothAdapter = (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
    val device: BluetoothDevice = adapter.getRemoteDevice(address)
    private val radio = Executors.newSingleThreadScheduledExecutor()
    private val services = linkedMapOf<UUID, BluetoothGattService>()
    private val rules = mutableListOf<Rule>()
    private val notifying = mutableSetOf<UUID>()
    private var gatt: BluetoothGatt? = null
    private var linkUp = false

    /** Status of each coming connection attempt, in turn; once used up, attempts succeed. */
    val connectionStatuses = mutableListOf<Int>()
    /** Each write the device has answered: the characteristic and the bytes. */
    val writes: MutableList<Pair<UUID, ByteArray>> = CopyOnWriteArrayList()
    /** A silent device hears nothing: no connection, no answer. */
    var silent = false

    init {
        shadowOf(device).setGattConnectionInterceptor { newGatt -> onConnect(newGatt) }
    }

    /**
     * Sends one advertisement: flags, manufacturer data for company 1172, complete local name,
     * padded with zeros to 62 bytes as Android delivers advertising data and scan response.
     */
    fun advertise(name: String, payload: ByteArray) {
        val manufacturer = byteArrayOf((payload.size + 3).toByte(), 0xFF.toByte(), 0x94.toByte(), 0x04) + payload
        val nameBytes = name.toByteArray()
        var record = byteArrayOf(2, 1, 6) + manufacturer + byteArrayOf((nameBytes.size + 1).toByte(), 9) + nameBytes
        if (record.size < 62) record += ByteArray(62 - record.size)
        val result = ScanResult(device, 1, BluetoothDevice.PHY_LE_1M, ScanResult.PHY_UNUSED, ScanResult.SID_NOT_PRESENT,
            ScanResult.TX_POWER_NOT_PRESENT, -50, 0, ScanRecord.parseFromBytes(record), SystemClock.elapsedRealtimeNanos())
        val scanner = adapter.bluetoothLeScanner ?: return
        for (scan in shadowOf(scanner).activeScans) {
            val callback = scan.scanCallback() ?: continue
            if (scan.scanFilters().isNullOrEmpty() || scan.scanFilters().any { it.matches(result) })
                callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result)
        }
    }

    /** Adds a characteristic that can be read, written and notified, holding [value]. */
    fun characteristic(service: UUID, uuid: UUID, value: ByteArray?) {
        val gattService = services.getOrPut(service) { BluetoothGattService(service, BluetoothGattService.SERVICE_TYPE_PRIMARY) }
        val characteristic = BluetoothGattCharacteristic(uuid,
            BluetoothGattCharacteristic.PROPERTY_READ or BluetoothGattCharacteristic.PROPERTY_WRITE or
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE or BluetoothGattCharacteristic.PROPERTY_NOTIFY,
            BluetoothGattCharacteristic.PERMISSION_READ or BluetoothGattCharacteristic.PERMISSION_WRITE)
        characteristic.addDescriptor(BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE))
        @Suppress("DEPRECATION")
        characteristic.value = value
        gattService.addCharacteristic(characteristic)
    }

    fun rule(rule: Rule) {
        rules += rule
    }

    /** The device ends the link (status 19, terminated by the peer). */
    fun drop() {
        radio.schedule({
            val current = gatt
            if (linkUp && current != null && !shadowOf(current).isClosed) {
                linkUp = false
                program(current).onConnectionStateChange(current, 19, BluetoothProfile.STATE_DISCONNECTED)
            }
        }, DELAY, TimeUnit.MILLISECONDS)
    }

    private fun program(gatt: BluetoothGatt) = programCallbacks.getValue(gatt)
    private val programCallbacks = mutableMapOf<BluetoothGatt, BluetoothGattCallback>()

    private fun onConnect(newGatt: BluetoothGatt) {
        gatt = newGatt
        programCallbacks[newGatt] = shadowOf(newGatt).gattCallback
        shadowOf(newGatt).setGattCallback(Answers(newGatt))
        services.values.forEach { service ->
            shadowOf(newGatt).addDiscoverableService(service)
            service.characteristics.forEach { shadowOf(newGatt).allowCharacteristicNotification(it) }
        }
        if (silent) return
        val status = connectionStatuses.removeFirstOrNull() ?: BluetoothGatt.GATT_SUCCESS
        later(newGatt) {
            linkUp = status == BluetoothGatt.GATT_SUCCESS
            program(newGatt).onConnectionStateChange(newGatt, status,
                if (linkUp) BluetoothProfile.STATE_CONNECTED else BluetoothProfile.STATE_DISCONNECTED)
        }
    }

    /** Delivers an answer from the radio thread, unless the program has closed that connection. */
    private fun later(on: BluetoothGatt, answer: () -> Unit) {
        radio.schedule({ if (!shadowOf(on).isClosed) answer() }, DELAY, TimeUnit.MILLISECONDS)
    }

    /** Takes the shadow's answers, given inside each call, and gives them as the device would. */
    private inner class Answers(private val on: BluetoothGatt) : BluetoothGattCallback() {
        private fun answer(block: BluetoothGattCallback.() -> Unit) {
            if (!silent) later(on) { if (linkUp) program(on).block() }
        }

        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            // Only the program's own disconnect reaches here; a link that is down stays quiet.
            if (newState == BluetoothProfile.STATE_DISCONNECTED) answer { linkUp = false; onConnectionStateChange(gatt, status, newState) }
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) = answer { onServicesDiscovered(gatt, status) }
        override fun onPhyUpdate(gatt: BluetoothGatt, txPhy: Int, rxPhy: Int, status: Int) = answer { onPhyUpdate(gatt, txPhy, rxPhy, status) }
        override fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) = answer { onMtuChanged(gatt, mtu, status) }

        override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
            @Suppress("DEPRECATION")
            val enable = !descriptor.value.contentEquals(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE)
            val uuid = descriptor.characteristic.uuid
            answer { if (enable) notifying += uuid else notifying -= uuid; onDescriptorWrite(gatt, descriptor, status) }
        }

        override fun onCharacteristicRead(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, value: ByteArray, status: Int) =
            answer { onCharacteristicRead(gatt, characteristic, value, status); react(gatt, characteristic.uuid, value, true) }

        @Suppress("DEPRECATION")
        override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            val written = characteristic.value
            answer { writes += characteristic.uuid to written; onCharacteristicWrite(gatt, characteristic, status); react(gatt, characteristic.uuid, written, false) }
        }

        @Suppress("DEPRECATION")
        private fun react(gatt: BluetoothGatt, uuid: UUID, value: ByteArray, onRead: Boolean) {
            val matching = rules.filter { it.onRead == onRead && it.trigger == uuid && (it.value == null || it.value.contentEquals(value)) }
            val fired = matching.filter { !it.once } + listOfNotNull(matching.firstOrNull { it.once })
            rules -= fired.filter { it.once }.toSet()
            for (rule in fired) {
                val target = rule.target?.let { target -> gatt.services.firstNotNullOfOrNull { it.getCharacteristic(target) } }
                if (target == null) drop()
                else answer {
                    target.value = rule.targetValue
                    if (target.uuid in notifying) onCharacteristicChanged(gatt, target, rule.targetValue!!)
                }
            }
        }
    }

    companion object {
        private val CCCD: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
        private const val DELAY = 20L
    }
}
