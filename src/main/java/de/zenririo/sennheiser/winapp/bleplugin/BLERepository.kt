package de.zenririo.sennheiser.winapp.bleplugin

import de.zenririo.sennheiser.winapp.bleplugin.communication.CompleteCallback
import de.zenririo.sennheiser.winapp.bleplugin.communication.GattActionCallback
import de.zenririo.sennheiser.winapp.bleplugin.communication.ScanActionCallback
import de.zenririo.sennheiser.winapp.bleplugin.communication.UpdateCallback
import org.json.JSONException
import java.io.FileNotFoundException

interface BLERepository {
    /**
     * Register broadcast receiver for observing location services state.
     */
    fun registerLocationServicesStateReceiver(callback: UpdateCallback)

    /**
     * Unregister broadcast receiver observing location services state.
     */
    fun unregisterLocationServicesStateReceiver()

    /**
     * Register broadcast receiver for observing bluetooth state.
     */
    fun registerBLEStateReceiver(callback: UpdateCallback)

    /**
     * Unregister broadcast receiver observing bluetooth state.
     */
    fun unregisterBLEStateReceiver()

    /**
     * Start scanning for receivers/transmitters.
     */
    fun startScanning(callback: ScanActionCallback)

    /**
     * Stop scanning for receivers/transmitters.
     */
    fun stopScanning(callback: ScanActionCallback)

    /**
     * Register broadcast receiver for observing bonding state.
     */
    fun registerBondingReceiver()

    /**
     * Unregister bonding broadcast receiver.
     */
    fun unregisterBondingReceiver()

    /**
     * Function to check if the bluetooth is enabled.
     */
    fun isBluetoothEnabled(callback: CompleteCallback)

    /**
     * Function to check whether location services are enabled.
     */
    fun isLocationEnabled(callback: CompleteCallback)

    /**
     * Function which returns receivers for bonding
     */
    @Throws(JSONException::class)
    fun getBondingAdvertisingReceiver(callback: CompleteCallback)

    /**
     * Function which returns receivers for dfu
     */
    @Throws(JSONException::class)
    fun getDFUAdvertisingReceiver(callback: CompleteCallback)

    /**
     * Function to connect on dfu with a receiver.
     */
    fun connectOnDFU(
        address: String,
        characteristicRemoteAccess: String,
        callback: GattActionCallback,
        disconnectCallback: GattActionCallback
    )

    /**
     * Function to bond with a receiver.
     */
    fun bondWithReceiver(callback: GattActionCallback, characteristicCustomerUUID: String, customerUUID: String)

    /**
     * Function to unbond from a receiver.
     */
    fun unbondFromReceiver(deviceAddress: String, callback: GattActionCallback)

    /**
     * Function to connect with a receiver on bonding.
     */
    fun connectToReceiverOnBonding(
        address: String,
        characteristicRemoteAccess: String,
        callback: GattActionCallback,
        disconnectCallback: GattActionCallback
    )

    /**
     * Function which returns monitoring advertising receivers.
     */
    @Throws(JSONException::class)
    fun getMonitoringAdvertisingReceiver(callback: CompleteCallback)

    /**
     * Function which connects to receiver on Monitoring.
     */
    fun connectToReceiverOnMonitoring(
        address: String,
        characteristicRemoteAccess: String,
        callback: GattActionCallback,
        disconnectCallback: GattActionCallback
    )

    /**
     * Function to fetch smart report data.
     */
    fun getSmartReportData(loggingControlCharacteristic: String, loggingDataCharacteristic: String, callback: GattActionCallback)

    /**
     * Function to disconnect from a remote receiver.
     */
    fun disconnectFromReceiver(disconnectCharacteristic: String, callback: GattActionCallback)

    /**
     * Function to update device firmware.
     */
    @Throws(FileNotFoundException::class)
    fun updateDevice(
        dfuControlCharacteristic: String,
        dfuDataCharacteristic: String,
        pathToFWFile: String,
        mtu: Int,
        callback: GattActionCallback
    )

    /**
     * Function to activate main mode.
     */
    fun activateMainMode(
        dfuControlCharacteristic: String,
        callback: GattActionCallback
    )

    /**
     * Function to get syncing receivers.
     */
    @Throws(JSONException::class)
    fun getSyncingAdvertisingReceiver(callback: CompleteCallback)

    /**
     * Function to connect to a TX on SYNCING.
     */
    fun connectToTransmitterOnSyncing(
        address: String,
        characteristicRemoteAccess: String,
        callback: GattActionCallback,
        disconnectCallback: GattActionCallback
    )

    /**
     * Function to scan for frequencies.
     */
    fun scanForFrequencies(
        fscCharacteristic: String,
        fsdCharacteristic: String,
        scannerRequirements: String,
        callback: GattActionCallback
    )

    /**
     * Function to sync frequency to a TX.
     */
    fun syncFrequencyToTransmitter(
        syncCharacteristic: String,
        syncStateCharacteristic: String,
        syncRequirements: String,
        callback: GattActionCallback
    )

    /**
     * Function which disconnects from a TX.
     */
    fun disconnectFromTransmitter(
        disconnectCharacteristic: String,
        callback: GattActionCallback
    )

    /**
     * Function which scans for available TXs which are in TX connect mode.
     */
    @Throws(JSONException::class)
    fun getTxConnectAdvertisingTransmitters(callback: CompleteCallback)


    /**
     * Function which scans for available TXs which are in TX live mode.
     */
    @Throws(JSONException::class)
    fun getTxLiveViewAdvertisingTransmitters(callback: CompleteCallback)

    /**
     * Function which activates DFU mode.
     */
    fun activateDFUMode(
        dfuControlCharacteristic: String,
        callback: GattActionCallback
    )

    /**
     * Function which connects to a TX on TX connect
     */
    fun connectToTransmitterOnTxConnect(
        address: String,
        characteristicRemoteAccess: String,
        callback: GattActionCallback,
        disconnectCallback: GattActionCallback
    )

    /**
     * Function which writes a value to a TX or RX
     */
    fun writeValueToReceiver(
        characteristic: String,
        value: String,
        callback: GattActionCallback
    )

    /**
     * Function which reads a value from a TX or RX
     */
    fun readValueFromReceiver(
        characteristic: String,
        callback: GattActionCallback
    )
}
