/*
 * Bridges an Android app to Bluetooth LE devices through the BLERepository interface: it scans for
 * advertisements, republishes them as JSON, and starts device workflows through Supervisor. Each
 * running scan has a 200 ms ticker coroutine that copies six advertisement lists held by
 * BLEService into this handler's own snapshot lists. The get…Advertising… methods read those
 * snapshots and return only entries from the last 3000 ms. The connect methods look devices up by
 * address in the same snapshots, so a device can only be connected after a scan has copied it in.
 * The remaining methods pass characteristic identifiers to Supervisor workflows or register and
 * unregister broadcast receivers on the given context.
 */
package de.zenririo.sennheiser.winapp.bleplugin

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.content.IntentFilter
import android.location.LocationManager
import android.util.Log

import androidx.core.location.LocationManagerCompat

import de.zenririo.sennheiser.winapp.bleplugin.communication.BLEScanCallback
import de.zenririo.sennheiser.winapp.bleplugin.communication.BLEStateReceiver
import de.zenririo.sennheiser.winapp.bleplugin.communication.BondingReceiver
import de.zenririo.sennheiser.winapp.bleplugin.communication.CompleteCallback
import de.zenririo.sennheiser.winapp.bleplugin.communication.GattActionCallback
import de.zenririo.sennheiser.winapp.bleplugin.communication.LocationServicesStateReceiver
import de.zenririo.sennheiser.winapp.bleplugin.communication.ReturnCode
import de.zenririo.sennheiser.winapp.bleplugin.communication.ScanActionCallback
import de.zenririo.sennheiser.winapp.bleplugin.communication.ScanNotification
import de.zenririo.sennheiser.winapp.bleplugin.communication.ScanStatusResult
import de.zenririo.sennheiser.winapp.bleplugin.communication.UpdateCallback
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.ActivateDFUModeOnConnectedDevice
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.ActivateMainModeOnConnectedDevice
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.BondOnConnectedDevice
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.ConnectOnAdvertisement
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.ConnectOnBondingAdvertisement
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.ConnectOnDFUAdvertisement
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.DisconnectOnConnectedDevice
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.FirmwareUpdateOnDFUConnectedDevice
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.FrequencyScanOnConnectedDevice
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.ReadValueOnConnectedDevice
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.SmartReportOnConnectedDevice
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.Supervisor
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.SyncTransmitterOnConnectedDevice
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.UnbondDevice
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.WriteValueOnConnectedDevice
import de.zenririo.sennheiser.winapp.bleplugin.model.advertisement.BondingAdvertisement
import de.zenririo.sennheiser.winapp.bleplugin.model.advertisement.DFUAdvertisement
import de.zenririo.sennheiser.winapp.bleplugin.model.advertisement.MonitoringAdvertisement
import de.zenririo.sennheiser.winapp.bleplugin.model.advertisement.SyncAdvertisement
import de.zenririo.sennheiser.winapp.bleplugin.model.advertisement.TxConnectAdvertisement
import de.zenririo.sennheiser.winapp.bleplugin.model.advertisement.TxLiveViewAdvertisement

import java.util.Date
import java.util.concurrent.CopyOnWriteArrayList

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.ticker
import kotlinx.coroutines.launch

import org.json.JSONArray

/**
 * The context serves system-service lookup and receiver registration, and is passed to the connect
 * workflows.
 */
class BLECommunicationHandler(private val context: Context): BLERepository {
    private val TAG = BLECommunicationHandler::class.simpleName
    // the Bluetooth LE scanner
    private var bluetoothLeScanner: BluetoothLeScanner? = null
    /**
     * Ticker channel that drives the copy loop in startScanner; cancelling it ends that loop and
     * its coroutine.
     */
    private var advertisingUpdater: ReceiveChannel<Unit>? = null

    val DEVICE_NAME = "EWD" // the device name of BLE devices

    // scan callback
    var scanningCallback: BLEScanCallback = BLEScanCallback()
    // bonding receiver
    private val bondingReceiver = BondingReceiver()
    /**
     * Created only by the matching register method, so it stays null until that method has run
     * once.
     */
    private var bleStateReceiver: BLEStateReceiver?=null
    private var locationServicesStateReceiver: LocationServicesStateReceiver?=null

        // data arrays for updating advertising info
    private val monitorAdvertisementProvidingList: CopyOnWriteArrayList<MonitoringAdvertisement> = CopyOnWriteArrayList()
    /**
     * Like the monitoring list above, each list is a per-tick copy of a BLEService list. Readers
     * and writers synchronize on the list object itself, so the clear-then-refill in the
     * provideNew methods looks atomic to the getters and connect lookups.
     */
    private val bondingAdvertisementProvidingList: CopyOnWriteArrayList<BondingAdvertisement> = CopyOnWriteArrayList()
    private val syncingAdvertisementProvidingList: CopyOnWriteArrayList<SyncAdvertisement> = CopyOnWriteArrayList()
    private val dfuAdvertisementProvidingList: CopyOnWriteArrayList<DFUAdvertisement> = CopyOnWriteArrayList()
    private val txConnectAdvertisementProvidingList: CopyOnWriteArrayList<TxConnectAdvertisement> = CopyOnWriteArrayList()
    private val txLiveViewAdvertisementProvidingList: CopyOnWriteArrayList<TxLiveViewAdvertisement> = CopyOnWriteArrayList()


    /**
     * Caches the LE scanner once. It stays null when BLEService has no adapter or when Android
     * withholds the scanner because Bluetooth is off; startScanning retries in that case.
     */
    init {
        BLEService.initialize(context)
        bluetoothLeScanner = BLEService.bluetoothAdapter?.bluetoothLeScanner
    }

    /**
     * Each of these three filters matches a single system broadcast and is built fresh for each
     * registration.
     */
    private fun bondingIntentFilter(): IntentFilter {
        val filter = IntentFilter()
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
        return filter
    }

    private fun bleStateIntentFilter(): IntentFilter {
        val filter = IntentFilter()
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        return filter
    }

    private fun locationServicesStateIntentFilter(): IntentFilter {
        val filter = IntentFilter()
        filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION)
        return filter
    }

    /**
     * The five provideNew methods below follow this same pattern, each for its own list. The
     * snapshot always mirrors the BLEService list as of the latest tick, so devices missing from
     * the source disappear here on the next tick.
     */
    private fun provideNewBondingAdvertisement(){
        synchronized(bondingAdvertisementProvidingList){
            bondingAdvertisementProvidingList.clear()
            // When the source is empty, the snapshot stays cleared. For example, 0 entries leads
            // to an empty list and the getter returns "[]".
            if(BLEService.scanResultsBondingAdvertisementList.size > 0) bondingAdvertisementProvidingList.addAll(BLEService.scanResultsBondingAdvertisementList)
        }
    }

    /**
     * Runs every 200 ms while scanning. Without scanning, the last copied content stays in place,
     * because stopping does not clear it.
     */
    private fun provideNewMonitoringAdvertisement(){
        synchronized(monitorAdvertisementProvidingList){
            monitorAdvertisementProvidingList.clear()
            if(BLEService.scanResultsMonitorAdvertisementList.size > 0) monitorAdvertisementProvidingList.addAll(BLEService.scanResultsMonitorAdvertisementList)

        }
    }

    private fun provideNewSyncAdvertisement(){
        synchronized(syncingAdvertisementProvidingList){
            syncingAdvertisementProvidingList.clear()
            if(BLEService.scanResultsSyncAdvertisementList.size > 0) syncingAdvertisementProvidingList.addAll(BLEService.scanResultsSyncAdvertisementList)

        }
    }

    private fun provideNewDFUAdvertisement(){
        synchronized(dfuAdvertisementProvidingList){
            dfuAdvertisementProvidingList.clear()
            if(BLEService.scanResultsDFUAdvertisementList.size > 0) dfuAdvertisementProvidingList.addAll(BLEService.scanResultsDFUAdvertisementList)
        }
    }

    private fun provideNewTxConnectAdvertisement(){
        synchronized(txConnectAdvertisementProvidingList){
            txConnectAdvertisementProvidingList.clear()
            if(BLEService.scanResultsTxConnectAdvertisementList.size > 0) txConnectAdvertisementProvidingList.addAll(BLEService.scanResultsTxConnectAdvertisementList)
        }
    }

    private fun provideNewTxLiveViewAdvertisement(){
        synchronized(txLiveViewAdvertisementProvidingList){
            txLiveViewAdvertisementProvidingList.clear()
            if(BLEService.scanResultsTxLiveViewAdvertisementList.size > 0) txLiveViewAdvertisementProvidingList.addAll(BLEService.scanResultsTxLiveViewAdvertisementList)
        }
    }

    /**
     * Reports success every time, even when the JSON array is empty. The other five get methods
     * differ only in which snapshot they read.
     */
    override fun getBondingAdvertisingReceiver(callback: CompleteCallback){
        val returnArray = JSONArray()
        synchronized(bondingAdvertisementProvidingList){
            // Keeps only frames stamped within the last 3000 ms. For a frame stamped 10000, now =
            // 12500 keeps it (13000 ≥ 12500) and now = 13001 drops it. This cut applies only here;
            // the connect lookups ignore frame age.
            val validAdvertisements = bondingAdvertisementProvidingList.filter {
                it.frameTimestamp+3000 >= Date().time
            }
            for(adv in validAdvertisements){
                returnArray.put(adv.json)
            }
            // The callback runs while the lock is held, so a slow callback delays the next tick's
            // copy of this list.
            callback.onComplete(true, returnArray.toString())
        }
    }

    override fun getMonitoringAdvertisingReceiver(callback: CompleteCallback){
        val returnArray = JSONArray()
        synchronized(monitorAdvertisementProvidingList){
            val validAdvertisements = monitorAdvertisementProvidingList.filter {
                it.frameTimestamp+3000 >= Date().time
            }
            for(adv in validAdvertisements){
                returnArray.put(adv.json)
            }
            callback.onComplete(true, returnArray.toString())
        }
    }

    override fun getSyncingAdvertisingReceiver(callback: CompleteCallback){
        val returnArray = JSONArray()
        synchronized(syncingAdvertisementProvidingList){
            val validAdvertisements = syncingAdvertisementProvidingList.filter {
                it.frameTimestamp+3000 >= Date().time
            }
            for(adv in validAdvertisements){
                returnArray.put(adv.json)
            }
            callback.onComplete(true, returnArray.toString())
        }
    }

    override fun getDFUAdvertisingReceiver(callback: CompleteCallback){
        val returnArray = JSONArray()
        synchronized(dfuAdvertisementProvidingList){
            val validAdvertisements = dfuAdvertisementProvidingList.filter {
                it.frameTimestamp+3000 >= Date().time
            }
            for(adv in validAdvertisements){
                returnArray.put(adv.json)
            }
            callback.onComplete(true, returnArray.toString())
        }
    }

    override fun getTxConnectAdvertisingTransmitters(callback: CompleteCallback){
        val returnArray = JSONArray()
        synchronized(txConnectAdvertisementProvidingList){
            val validAdvertisements = txConnectAdvertisementProvidingList.filter {
                it.frameTimestamp+3000 >= Date().time
            }
            for(adv in validAdvertisements){
                returnArray.put(adv.json)
            }
            callback.onComplete(true, returnArray.toString())
        }
    }

    override fun getTxLiveViewAdvertisingTransmitters(callback: CompleteCallback){
        val returnArray = JSONArray()
        synchronized(txLiveViewAdvertisementProvidingList){
            val validAdvertisements = txLiveViewAdvertisementProvidingList.filter {
                it.frameTimestamp+3000 >= Date().time
            }
            for(adv in validAdvertisements){
                returnArray.put(adv.json)
            }
            callback.onComplete(true, returnArray.toString())
        }
    }

    override fun isBluetoothEnabled(callback: CompleteCallback) {
        // The call returns "true" or "false", or the string "null" when BLEService has no adapter,
        // because Kotlin's toString on a null receiver yields "null".
        callback.onComplete(true, BLEService.bluetoothAdapter?.isEnabled.toString())

    }

    override fun isLocationEnabled(callback: CompleteCallback) {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // The compat helper reports whether location is switched on across API levels. The answer
        // is delivered as the string "true" or "false".
        callback.onComplete(true, LocationManagerCompat.isLocationEnabled(locationManager).toString())
    }

    /**
     * Before starting, this retries the scanner lookup when init found none, for example when
     * Bluetooth was switched on after construction.
     */
    override fun startScanning(callback: ScanActionCallback?){
        if(bluetoothLeScanner == null){
            BLEService.initialize(context)
            bluetoothLeScanner = BLEService.bluetoothAdapter?.bluetoothLeScanner
        }
        startScanner(callback)
    }

    /**
     * The work runs in a GlobalScope coroutine, so this returns at once. The callback is stored in
     * ScanNotification before anything else, so the notification path sees it.
     */
    fun startScanner(callback: ScanActionCallback?){
        GlobalScope.launch {
            ScanNotification.callback = callback

            // if we are already scanning, stop the scanner
            if(ScanNotification.isScanning){
                // A restart first stops the old scan with the old callback instance and cancels
                // the old ticker. This keeps two scans and two copy loops from running at once.
                bluetoothLeScanner?.stopScan(scanningCallback)
                ScanNotification.isScanning = false
                advertisingUpdater?.cancel()
            }
            val scanFilters = mutableListOf<ScanFilter>()
            // Only advertisements carrying manufacturer-specific data under this company
            // identifier pass. A null mask means any payload under that identifier matches.
            val scanFilter = ScanFilter.Builder().setManufacturerData(1172, null).build()
            scanFilters.add(scanFilter)
            // Low-latency mode scans with the highest duty cycle, which gives the fastest
            // discovery at the highest battery cost.
            val scanSettings = ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build()
            // init new callback
            scanningCallback = BLEScanCallback()
            // start the scanner
            bluetoothLeScanner?.startScan(scanFilters, scanSettings, scanningCallback)
            //start updating the lists that are provided to the gui
            advertisingUpdater = ticker(200, 0)
            Log.d(TAG, "Start scanning....")
            // notify the View that we started scanning
            ScanNotification.scanResultChannel.send(ScanStatusResult(true))

            // provide Advertising data every 200 ms
            for(tick in advertisingUpdater!!) {
                provideNewBondingAdvertisement()
                provideNewMonitoringAdvertisement()
                provideNewSyncAdvertisement()
                provideNewDFUAdvertisement()
                provideNewTxConnectAdvertisement()
                provideNewTxLiveViewAdvertisement()
            }
        }
    }

    /**
     * Errors thrown while stopping are caught and reported as failure with the exception message.
     * The callback may be null, in which case nothing is reported.
     */
    override fun stopScanning(callback: ScanActionCallback?) {
        GlobalScope.launch {
            try{
                bluetoothLeScanner?.stopScan(scanningCallback)
                ScanNotification.isScanning = false
                // Cancelling the ticker ends the copy loop, so the snapshots freeze at their last
                // content instead of being emptied.
                advertisingUpdater?.cancel()
                Log.d(TAG, "Scanning stopped....")
                callback?.onComplete(true)
            }catch(e: Exception){
                callback?.onComplete(false, e.message)
            }
        }
    }

    /**
     * This and the other methods that only call Supervisor return right after handing over the
     * workflow and callback. Unlike the connect methods, they do no lookup in the scan snapshots.
     */
    override fun bondWithReceiver(callback: GattActionCallback, characteristicCustomerUUID: String, customerUUID: String) {
        Supervisor.startNewWorkflow(BondOnConnectedDevice(Supervisor, characteristicCustomerUUID, customerUUID), callback)
    }

    override fun unbondFromReceiver(deviceAddress: String, callback: GattActionCallback) {
        Supervisor.startNewWorkflow(UnbondDevice(Supervisor, deviceAddress), callback)
    }

    override fun connectToReceiverOnBonding(address: String, characteristicRemoteAccess: String, callback: GattActionCallback, disconnectCallback: GattActionCallback) {
        // The lookup uses the whole bonding snapshot regardless of frame age. When no entry has
        // this address, bleDevice is null.
        val bleDevice = synchronized(bondingAdvertisementProvidingList) { bondingAdvertisementProvidingList.find { it.device.address == address }?.device }
        // An already bonded device is refused with DEVICE_ALREADY_BONDED, and a missing one gets
        // DEVICE_NOT_AVAILABLE. Only an unbonded, listed device starts the workflow.
        if(bleDevice != null && bleDevice.bondState == BluetoothDevice.BOND_BONDED){
            callback.onComplete(false, ReturnCode.DEVICE_ALREADY_BONDED)
        }else if(bleDevice !=null){
            Supervisor.startNewWorkflow(ConnectOnBondingAdvertisement(Supervisor, context, bleDevice, characteristicRemoteAccess), callback, disconnectCallback)
        }else{
            callback.onComplete(false, ReturnCode.DEVICE_NOT_AVAILABLE)
        }
    }

    override fun connectToReceiverOnMonitoring(address: String, characteristicRemoteAccess: String, callback: GattActionCallback, disconnectCallback: GattActionCallback) {
        // The workflow may start only for an address present in the monitoring snapshot. Otherwise
        // the callback gets DEVICE_NOT_AVAILABLE at once.
        val bleDevice = synchronized(monitorAdvertisementProvidingList) { monitorAdvertisementProvidingList.find { it.device.address == address }?.device }
        if(bleDevice !=null){
            Supervisor.startNewWorkflow(ConnectOnAdvertisement(Supervisor, context, bleDevice, characteristicRemoteAccess), callback, disconnectCallback)
        }else{
            callback.onComplete(false, ReturnCode.DEVICE_NOT_AVAILABLE)
        }
    }

    override fun disconnectFromReceiver(disconnectCharacteristic: String, callback: GattActionCallback) {
        Supervisor.startNewWorkflow(DisconnectOnConnectedDevice(Supervisor, disconnectCharacteristic), callback)
    }

    override fun writeValueToReceiver(characteristic: String, value: String, callback: GattActionCallback) {
        // The callback's type is passed in two argument positions, with response set to true.
        Supervisor.startNewWorkflow(WriteValueOnConnectedDevice(Supervisor, characteristic, value, callback.type,
            callback.type, response = true), callback)
    }

    override fun readValueFromReceiver(characteristic: String, callback: GattActionCallback){
        Supervisor.startNewWorkflow(ReadValueOnConnectedDevice(Supervisor, characteristic, callback.type), callback)
    }

    override fun scanForFrequencies(fscCharacteristic: String, fsdCharacteristic: String, scannerRequirements: String, callback: GattActionCallback) {
        Supervisor.startNewWorkflow(FrequencyScanOnConnectedDevice(Supervisor, fscCharacteristic,
            fsdCharacteristic, scannerRequirements), callback)
    }

    override fun connectToTransmitterOnSyncing( address: String, characteristicRemoteAccess: String, callback: GattActionCallback, disconnectCallback: GattActionCallback) {
        // Syncing and TxConnect devices use the same ConnectOnAdvertisement workflow as
        // monitoring. Only the snapshot searched differs.
        val bleDevice = synchronized(syncingAdvertisementProvidingList) { syncingAdvertisementProvidingList.find { it.device.address == address }?.device }
        if(bleDevice !=null){
            Supervisor.startNewWorkflow(ConnectOnAdvertisement(Supervisor, context, bleDevice, characteristicRemoteAccess), callback, disconnectCallback)
        }else{
            callback.onComplete(false, ReturnCode.DEVICE_NOT_AVAILABLE)
        }
    }

    override fun connectToTransmitterOnTxConnect(address: String, characteristicRemoteAccess: String, callback: GattActionCallback, disconnectCallback: GattActionCallback) {

        val bleDevice = synchronized(txConnectAdvertisementProvidingList) { txConnectAdvertisementProvidingList.find { it.device.address == address }?.device }
        if(bleDevice !=null){
            Supervisor.startNewWorkflow(ConnectOnAdvertisement(Supervisor, context, bleDevice, characteristicRemoteAccess), callback, disconnectCallback)
        }else{
            callback.onComplete(false, ReturnCode.DEVICE_NOT_AVAILABLE)
        }
    }

    override fun syncFrequencyToTransmitter(syncCharacteristic: String, syncStateCharacteristic: String, syncRequirements: String, callback: GattActionCallback) {
        Supervisor.startNewWorkflow(SyncTransmitterOnConnectedDevice(Supervisor, syncCharacteristic, syncStateCharacteristic, syncRequirements), callback)

    }

    override fun disconnectFromTransmitter(disconnectCharacteristic: String, callback: GattActionCallback) {
        Supervisor.startNewWorkflow(DisconnectOnConnectedDevice(Supervisor, disconnectCharacteristic), callback)
    }

    override fun connectOnDFU(address: String, characteristicRemoteAccess: String, callback: GattActionCallback, disconnectCallback: GattActionCallback) {
        // DFU devices come from their own snapshot and use a separate workflow class.
        val bleDevice = synchronized(dfuAdvertisementProvidingList) { dfuAdvertisementProvidingList.find { it.device.address == address }?.device }
        if(bleDevice !=null){
            Supervisor.startNewWorkflow(ConnectOnDFUAdvertisement(Supervisor, context,
                bleDevice, characteristicRemoteAccess), callback, disconnectCallback)
        }else{
            callback.onComplete(false, ReturnCode.DEVICE_NOT_AVAILABLE)
        }
    }

    override fun activateDFUMode(dfuControlCharacteristic: String, callback: GattActionCallback) {
        Supervisor.startNewWorkflow(ActivateDFUModeOnConnectedDevice(Supervisor, dfuControlCharacteristic), callback)
    }

    override fun activateMainMode(dfuControlCharacteristic: String, callback: GattActionCallback) {
        Supervisor.startNewWorkflow(ActivateMainModeOnConnectedDevice(Supervisor, dfuControlCharacteristic), callback)
    }

    override fun updateDevice(dfuControlCharacteristic: String, dfuDataCharacteristic: String, pathToFWFile: String, mtu: Int, callback: GattActionCallback) {
        // The firmware path and mtu are passed through unchecked; this method does no validation
        // on them.
        Supervisor.startNewWorkflow(FirmwareUpdateOnDFUConnectedDevice(Supervisor, dfuControlCharacteristic, dfuDataCharacteristic, pathToFWFile, mtu), callback)
    }

    override fun getSmartReportData(loggingControlCharacteristic: String, loggingDataCharacteristic: String, callback: GattActionCallback) {
        Supervisor.startNewWorkflow(SmartReportOnConnectedDevice(Supervisor, loggingControlCharacteristic, loggingDataCharacteristic), callback)
    }

    override fun registerBondingReceiver(){
        // Must be paired with unregisterBondingReceiver. Registering the same receiver again, or
        // unregistering without registering first, follows Android's rules, and an unregistered
        // receiver makes unregisterReceiver throw IllegalArgumentException.
        context.registerReceiver(bondingReceiver, bondingIntentFilter())
    }
    override fun unregisterBondingReceiver(){
        context.unregisterReceiver(bondingReceiver)
    }
    override fun registerBLEStateReceiver(callback: UpdateCallback){
        // Every call creates a new receiver and overwrites the field. Only the most recent one can
        // be unregistered later.
        bleStateReceiver = BLEStateReceiver(callback)
        context.registerReceiver(bleStateReceiver, bleStateIntentFilter())
    }
    override fun unregisterBLEStateReceiver(){
        context.unregisterReceiver(bleStateReceiver)
    }

    override fun registerLocationServicesStateReceiver(callback: UpdateCallback) {
        // Same pattern as the Bluetooth state receiver: each call replaces the stored receiver,
        // which is what unregisterLocationServicesStateReceiver removes.
        locationServicesStateReceiver = LocationServicesStateReceiver(callback)
        context.registerReceiver(locationServicesStateReceiver, locationServicesStateIntentFilter())
    }

    override fun unregisterLocationServicesStateReceiver() {
        context.unregisterReceiver(locationServicesStateReceiver)
    }



}
