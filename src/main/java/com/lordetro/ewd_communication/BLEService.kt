/*
 * Wraps the Android Bluetooth adapter for the plugin, and initialize() must run before anything
 * else: it stores the application context, looks up the adapter and registers a bond-state
 * receiver that forwards each change to Supervisor as a BondingResult. startScan filters LE
 * advertisements by manufacturer ID and hands each raw ScanResult to its caller, while the six
 * lists hold advertisements for other threads to read. connect() opens the GATT link and keeps it
 * in bluetoothGatt, which every later read, write, notification, MTU and PHY call goes through.
 * Those calls return without effect when there is no link or no matching characteristic.
 */
package com.lordetro.ewd_communication

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import com.lordetro.ewd_communication.communication.GattAccess
import com.lordetro.ewd_communication.communication.GattCallback
import com.lordetro.ewd_communication.communication.result.BondingResult
import com.lordetro.ewd_communication.communication.workflow.Supervisor
import com.lordetro.ewd_communication.model.InformationContainer
import com.lordetro.ewd_communication.model.advertisement.BondingAdvertisement
import com.lordetro.ewd_communication.model.advertisement.DFUAdvertisement
import com.lordetro.ewd_communication.model.advertisement.MonitoringAdvertisement
import com.lordetro.ewd_communication.model.advertisement.SyncAdvertisement
import com.lordetro.ewd_communication.model.advertisement.TxConnectAdvertisement
import com.lordetro.ewd_communication.model.advertisement.TxLiveViewAdvertisement
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The Android Bluetooth side of the program: the adapter, the LE scan, the one GATT connection and
 * the advertisement lists. Every outcome arrives through GattCallback at the Supervisor; a call
 * that cannot be made produces no callback, and the workflow's timeout takes over.
 */
object BLEService {
    private val TAG = BLEService::class.simpleName

    /** GAP Device Name. */
    val CHARACTERISTIC_GAP_DEVICE_NAME_UUID: UUID = UUID.fromString("00002a00-0000-1000-8000-00805f9b34fb")
    /**
     * The standard Client Characteristic Configuration descriptor. toggleNotification writes it so
     * that the remote side starts or stops sending.
     */
    private val CLIENT_CHARACTERISTIC_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
    /**
     * The scan filter passes only advertisements that carry manufacturer data under this ID. The
     * empty data array puts no condition on the payload.
     */
    private const val MANUFACTURER_ID = 1172

    // Filled by ScanNotification's consumer coroutine, read from the UI and method-call threads.
    val scanResultsBondingAdvertisementList: MutableList<BondingAdvertisement> = CopyOnWriteArrayList()
    val scanResultsMonitorAdvertisementList: MutableList<MonitoringAdvertisement> = CopyOnWriteArrayList()
    val scanResultsSyncAdvertisementList: MutableList<SyncAdvertisement> = CopyOnWriteArrayList()
    val scanResultsDFUAdvertisementList: MutableList<DFUAdvertisement> = CopyOnWriteArrayList()
    val scanResultsTxConnectAdvertisementList: MutableList<TxConnectAdvertisement> = CopyOnWriteArrayList()
    val scanResultsTxLiveViewAdvertisementList: MutableList<TxLiveViewAdvertisement> = CopyOnWriteArrayList()

    /**
     * lateinit, so hasBluetoothPermission throws UninitializedPropertyAccessException if
     * initialize() has not run.
     */
    private lateinit var context: Context
    /**
     * Null when the system has no Bluetooth service. isBluetoothEnabled is then false, startScan
     * does nothing and getDeviceById returns null.
     */
    private var adapter: BluetoothAdapter? = null
    /**
     * Kept so that stopScan can unregister exactly the callback that startScan registered, which
     * allows only one scan at a time.
     */
    private var scanCallback: ScanCallback? = null
    /**
     * Replaced on each connect() without closing the previous object. close() sets it back to
     * null.
     */
    var bluetoothGatt: BluetoothGatt? = null
    /**
     * Set on connect() and kept after close(), so setAliasForCurrentDevice still targets the last
     * device.
     */
    var currentDevice: BluetoothDevice? = null

    /**
     * The services the stack has discovered on the current link; null when there is no link.
     */
    val supportedGattServices: List<BluetoothGattService>?
        get() = bluetoothGatt?.services

    fun initialize(context: Context) {
        this.context = context.applicationContext
        adapter = (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager?)?.adapter
        // Bond state changes reach the unbond workflow as BondingResult.
        context.applicationContext.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // A missing extra becomes BluetoothDevice.ERROR. The broadcast's device is not
                // checked, so a bond change on any device reaches Supervisor.
                Supervisor.ping(InformationContainer(data = BondingResult(
                    intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR),
                    intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.ERROR))))
            }
        }, IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED))
    }

    fun isBluetoothEnabled(): Boolean = adapter?.isEnabled == true

    fun hasBluetoothPermission(): Boolean {
        // Android 12 (S) and later need both the scan and the connect runtime permissions. Earlier
        // versions need fine location to scan. Every permission in the list must be granted.
        val permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            listOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        else listOf(Manifest.permission.ACCESS_FINE_LOCATION)
        return permissions.all { context.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }
    }

    fun startScan(onResult: (ScanResult) -> Unit) {
        // Stops any running scan first, so a second startScan does not leave the earlier callback
        // registered.
        stopScan()
        // With no adapter or no LE scanner, for example while Bluetooth is off, the method returns
        // without scanning, and the caller gets neither results nor an error.
        val scanner = adapter?.bluetoothLeScanner ?: return
        val callback = object : ScanCallback() {
            // Called once per matching advertisement. Results go straight to onResult with no
            // deduplication.
            override fun onScanResult(callbackType: Int, result: ScanResult) = onResult(result)

            // A failed scan is only logged; onResult is never told about it.
            override fun onScanFailed(errorCode: Int) {
                Log.e(TAG, "Scan failed with status $errorCode")
            }
        }
        val filters = listOf(ScanFilter.Builder().setManufacturerData(MANUFACTURER_ID, byteArrayOf()).build())
        val settings = ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build()
        scanCallback = callback
        scanner.startScan(filters, settings, callback)
    }

    fun stopScan() {
        // The scanner is fetched again from the adapter. If it is unavailable, the callback is
        // forgotten without a stop call.
        scanCallback?.let { adapter?.bluetoothLeScanner?.stopScan(it) }
        scanCallback = null
    }

    fun connect(context: Context, device: BluetoothDevice) {
        // Set before the link exists, so currentDevice names the target even when the connection
        // fails.
        currentDevice = device
        // autoConnect is false, so this is a direct attempt. TRANSPORT_LE forces LE on dual-mode
        // devices. Each connect gets a fresh GattCallback.
        bluetoothGatt = device.connectGatt(context, false, GattCallback(), BluetoothDevice.TRANSPORT_LE)
    }

    fun disconnect() {
        // Keeps the BluetoothGatt object, so its callback can still report the disconnection.
        // close() must follow to release it.
        bluetoothGatt?.disconnect()
    }

    fun close() {
        // After close() no more callbacks arrive, and setting the field to null turns later GATT
        // calls into no-ops.
        bluetoothGatt?.close()
        bluetoothGatt = null
    }

    /** Drops the system's cache of the device's services (hidden API). */
    fun refreshBTCache(): Boolean = try {
        // Calls the hidden refresh() through reflection. With no link the result is false, and any
        // reflection failure is logged and also reported as false.
        bluetoothGatt?.let { it.javaClass.getMethod("refresh").invoke(it) as Boolean } ?: false
    } catch (e: Exception) {
        Log.e(TAG, "refresh failed: $e")
        false
    }

    fun setPreferredPhy() {
        Log.d(TAG, "set preferred PHY 1M|2M MASK")
        // Allows both the 1M and the 2M PHY in each direction. Any result comes back through the
        // GATT callback.
        bluetoothGatt?.setPreferredPhy(
            BluetoothDevice.PHY_LE_1M_MASK or BluetoothDevice.PHY_LE_2M_MASK,
            BluetoothDevice.PHY_LE_1M_MASK or BluetoothDevice.PHY_LE_2M_MASK,
            BluetoothDevice.PHY_OPTION_NO_PREFERRED
        )
    }

    fun requestMTU(mtu: Int) {
        // The negotiated MTU comes back through the callback. With no link nothing is requested.
        bluetoothGatt?.requestMtu(mtu)
    }

    /**
     * The UUID is lowercased, so upper-case input still matches the discovered services.
     */
    private fun findCharacteristic(characteristic: String): BluetoothGattCharacteristic? =
        GattAccess.getCharacteristicByCharacteristicID(supportedGattServices, characteristic.lowercase())

    @Suppress("DEPRECATION")
    fun toggleNotification(characteristic: String, enable: Boolean) {
        val gatt = bluetoothGatt ?: return
        val gattCharacteristic = findCharacteristic(characteristic) ?: return
        // This only enables local delivery. The device starts sending once the descriptor write
        // below succeeds.
        gatt.setCharacteristicNotification(gattCharacteristic, enable)
        // A characteristic without this descriptor gets local delivery enabled and no descriptor
        // write.
        val descriptor = gattCharacteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG_UUID) ?: return
        // Indications are used only when the characteristic can indicate but not notify. For
        // example, properties of PROPERTY_INDICATE alone give ENABLE_INDICATION_VALUE, while one
        // supporting both gets notifications.
        val indicateOnly = gattCharacteristic.properties and BluetoothGattCharacteristic.PROPERTY_NOTIFY == 0 &&
            gattCharacteristic.properties and BluetoothGattCharacteristic.PROPERTY_INDICATE != 0
        descriptor.value = when {
            !enable -> BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE
            indicateOnly -> BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
            else -> BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
        }
        gatt.writeDescriptor(descriptor)
    }

    fun readCharacteristic(characteristic: String) {
        // With no link or no matching characteristic nothing happens. The value arrives through
        // the read callback.
        findCharacteristic(characteristic)?.let { bluetoothGatt?.readCharacteristic(it) }
    }

    /**
     * Writes one 4-byte word, so value 1 goes out as 01 00 00 00.
     */
    fun writeCharacteristic(characteristic: String, value: Int, withResponse: Boolean) =
        writeCharacteristic(characteristic, intsToBytes(listOf(value)), withResponse)

    /**
     * true becomes the single byte 1 and false the single byte 0.
     */
    fun writeCharacteristic(characteristic: String, value: Boolean, withResponse: Boolean) =
        writeCharacteristic(characteristic, byteArrayOf(if (value) 1 else 0), withResponse)

    /**
     * A null list writes zero bytes.
     */
    fun writeCharacteristic(characteristic: String, value: List<Int>?, withResponse: Boolean) =
        writeCharacteristic(characteristic, intsToBytes(value ?: emptyList()), withResponse)

    /**
     * Uses the characteristic's own value, so the write callback's characteristic carries the
     * written bytes that ReceiveWritten compares.
     */
    @Suppress("DEPRECATION")
    fun writeCharacteristic(characteristic: String, value: ByteArray, withResponse: Boolean) {
        val gatt = bluetoothGatt ?: return
        val gattCharacteristic = findCharacteristic(characteristic) ?: return
        // WRITE_TYPE_DEFAULT asks the device to acknowledge the write. WRITE_TYPE_NO_RESPONSE
        // sends it without acknowledgement.
        gattCharacteristic.writeType = if (withResponse) BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
            else BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
        gattCharacteristic.value = value
        gatt.writeCharacteristic(gattCharacteristic)
    }

    /** 4 bytes little-endian each, as ByteMapper reads them back. */
    private fun intsToBytes(values: List<Int>): ByteArray {
        // For example, [1, 258] gives 01 00 00 00 02 01 00 00, and an empty list gives an empty
        // array.
        val buffer = ByteBuffer.allocate(values.size * 4).order(ByteOrder.LITTLE_ENDIAN)
        values.forEach { buffer.putInt(it) }
        return buffer.array()
    }

    fun getDeviceById(address: String): BluetoothDevice? = try {
        // getRemoteDevice throws for a malformed address, and that case returns null, as does a
        // missing adapter.
        adapter?.getRemoteDevice(address)
    } catch (e: IllegalArgumentException) {
        null
    }

    /** Hidden API; the outcome arrives as a bond state broadcast. */
    fun removeBond(device: BluetoothDevice?) {
        try {
            // A reflection failure is only logged, and then no bond-state broadcast follows.
            device?.let { it.javaClass.getMethod("removeBond").invoke(it) }
        } catch (e: Exception) {
            Log.e(TAG, "removeBond failed: $e")
        }
    }

    fun setAliasForCurrentDevice(alias: String) {
        try {
            // API 31 and later use the public setAlias. Older versions call the hidden method by
            // reflection. Any exception, including a missing permission, is logged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) currentDevice?.setAlias(alias)
            else currentDevice?.let { it.javaClass.getMethod("setAlias", String::class.java).invoke(it, alias) }
        } catch (e: Exception) {
            Log.e(TAG, "setAlias failed: $e")
        }
    }
}
