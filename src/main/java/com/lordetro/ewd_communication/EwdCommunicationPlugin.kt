/*
 * Connects a Flutter app to the Bluetooth LE layer. Method calls arrive by name in onCall and go
 * to handlers that look up devices in BLEService's scan result lists, then hand a workflow object
 * and callbacks to Supervisor.startNewWorkflow. Those callbacks turn one or more onComplete events
 * into a single Flutter Result reply, or into events on the disconnection and firmware progress
 * streams. Scanning runs through scheduleScan, which feeds mapped advertisements into
 * ScanNotification and pushes each advertisement type's recent entries to its own event channel.
 * onInit initializes BLEService and binds every stream handler to its channel name before any
 * event can be delivered.
 */
package com.lordetro.ewd_communication

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.ContentValues.TAG
import android.content.IntentFilter
import android.location.LocationManager
import android.util.Log
import com.lordetro.ewd_communication.communication.BLEStateReceiver
import com.lordetro.ewd_communication.communication.GattActionCallback
import com.lordetro.ewd_communication.communication.LocationServicesStateReceiver
import com.lordetro.ewd_communication.communication.NewScanResult
import com.lordetro.ewd_communication.communication.REQUEST_TYPE
import com.lordetro.ewd_communication.communication.RecordControlOpCode
import com.lordetro.ewd_communication.communication.ReturnCode
import com.lordetro.ewd_communication.communication.ScanNotification
import com.lordetro.ewd_communication.communication.UpdateCallback
import com.lordetro.ewd_communication.communication.workflow.ActivateDFUModeOnConnectedDevice
import com.lordetro.ewd_communication.communication.workflow.BondOnConnectedDevice
import com.lordetro.ewd_communication.communication.workflow.ConnectOnAdvertisement
import com.lordetro.ewd_communication.communication.workflow.ConnectOnBondingAdvertisement
import com.lordetro.ewd_communication.communication.workflow.ConnectOnDFUAdvertisement
import com.lordetro.ewd_communication.communication.workflow.DisconnectOnConnectedDevice
import com.lordetro.ewd_communication.communication.workflow.FirmwareUpdateOnDFUConnectedDevice
import com.lordetro.ewd_communication.communication.workflow.FrequencyScanOnConnectedDevice
import com.lordetro.ewd_communication.communication.workflow.ReadValueOnConnectedDevice
import com.lordetro.ewd_communication.communication.workflow.Supervisor
import com.lordetro.ewd_communication.communication.workflow.SyncTransmitterOnConnectedDevice
import com.lordetro.ewd_communication.communication.workflow.UnbondDevice
import com.lordetro.ewd_communication.communication.workflow.WriteRecordControlOpCode
import com.lordetro.ewd_communication.communication.workflow.WriteValueOnConnectedDevice
import com.lordetro.ewd_communication.model.ScanResultMapper
import com.lordetro.ewd_communication.model.advertisement.Advertisement
import com.lordetro.ewd_communication.model.advertisement.BondingAdvertisement
import com.lordetro.ewd_communication.model.advertisement.DFUAdvertisement
import com.lordetro.ewd_communication.model.advertisement.MonitoringAdvertisement
import com.lordetro.ewd_communication.model.advertisement.SKPMonitoringAdvertisement
import com.lordetro.ewd_communication.model.advertisement.SyncAdvertisement
import com.lordetro.ewd_communication.model.advertisement.TxConnectAdvertisement
import com.lordetro.ewd_communication.model.advertisement.TxLiveViewAdvertisement
import com.lordetro.ewd_communication.plugin.FlutterPluginImpl
import com.lordetro.ewd_communication.streamhandler.CustomStreamHandler
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel.Result
import java.io.File
import java.util.Date
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Each CustomStreamHandler field is bound to exactly one EventChannel name in onInit. Every send
 * goes through eventSink?., so nothing is sent while a sink is null.
 */
class EwdCommunicationPlugin : FlutterPluginImpl() {

    /**
     * Receives a JSON string holding success and CONNECTION_LOST's ordinal, from both
     * createDisconnectCallback and createMultiResultDisconnectCallback.
     */
    val _disconnectionStreamHandler = CustomStreamHandler();
    /**
     * This handler and the five after it receive, from provideAdvertisementsInStream, the string
     * form of a list of advertisement JSON values.
     */
    val _bondingStreamHandler = CustomStreamHandler();
    /**
     * Fed from the monitor list whenever either a MonitoringAdvertisement or an
     * SKPMonitoringAdvertisement is processed.
     */
    val _monitoringStreamHandler = CustomStreamHandler();
    val _syncStreamHandler = CustomStreamHandler();
    val _dfuStreamHandler = CustomStreamHandler();
    val _txConnectStreamHandler = CustomStreamHandler();
    val _txLiveViewStreamHandler = CustomStreamHandler();
    /**
     * Carries the Double progress values that performFirmwareUpdate's workflow callback reports.
     */
    private val _firmwareUpdateProgressStreamHandler = CustomStreamHandler();
    /**
     * Carries the Boolean sent by BLEStateReceiver's callback each time the adapter state changes.
     */
    private val _bleStateStreamHandler = CustomStreamHandler();
    /**
     * Carries the Boolean sent by LocationServicesStateReceiver's callback when location providers
     * change.
     */
    private val _locationStateStreamHandler = CustomStreamHandler();
    /**
     * Null until the first bleStartScanner call. A cancelled Timer stays here and is replaced on
     * the next start, because a java.util.Timer cannot schedule again after cancel.
     */
    private var scanRestartTimer: Timer? = null

    override fun onInit() {
        // BLEService is initialized before any channel or receiver is registered below.
        BLEService.initialize(context)

        // The channel names are the contract with the Dart side; an event reaches Dart only
        // through the handler bound to the matching name.
        EventChannel(
            binding.binaryMessenger,
            "bonding_advertisement_channel"
        ).setStreamHandler(_bondingStreamHandler)
        EventChannel(
            binding.binaryMessenger,
            "monitor_advertisement_channel"
        ).setStreamHandler(_monitoringStreamHandler)
        EventChannel(
            binding.binaryMessenger,
            "sync_advertisement_channel"
        ).setStreamHandler(_syncStreamHandler)
        EventChannel(
            binding.binaryMessenger,
            "dfu_advertisement_channel"
        ).setStreamHandler(_dfuStreamHandler)
        EventChannel(
            binding.binaryMessenger,
            "txconnect_advertisement_channel"
        ).setStreamHandler(_txConnectStreamHandler)
        EventChannel(
            binding.binaryMessenger,
            "txliveview_advertisement_channel"
        ).setStreamHandler(_txLiveViewStreamHandler)

        EventChannel(
            binding.binaryMessenger,
            "disconnection_handler_channel"
        ).setStreamHandler(_disconnectionStreamHandler)

        EventChannel(
            binding.binaryMessenger,
            "firmware_update_progress_channel"
        ).setStreamHandler(_firmwareUpdateProgressStreamHandler)

        EventChannel(
            binding.binaryMessenger,
            "bluetooth_status_channel"
        ).setStreamHandler(_bleStateStreamHandler)

        EventChannel(
            binding.binaryMessenger,
            "location_status_channel"
        ).setStreamHandler(_locationStateStreamHandler)

        // Location provider changes are forwarded on location_status_channel, with the receiver's
        // result cast to Boolean before it is sent.
        val filter = IntentFilter()
        filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION)
        context.registerReceiver(LocationServicesStateReceiver(object : UpdateCallback {
            override fun onUpdate(result: Any?) {
                _locationStateStreamHandler.eventSink?.success(result as Boolean)
            }
        }), filter)

        val bleFilter = IntentFilter()
        // Adapter state changes take the same path to bluetooth_status_channel, and each value is
        // also logged under the tag "BT CHANGED".
        bleFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        context.registerReceiver(BLEStateReceiver(object : UpdateCallback {
            override fun onUpdate(result: Any?) {
                Log.d("BT CHANGED", result.toString());
                _bleStateStreamHandler.eventSink?.success(result as Boolean)
            }
        }), bleFilter)
    }

    override fun onCall(call: MethodCall, result: Result) {
        // Dispatches on the exact method name. openSettings goes to callDummyHandler, so like any
        // unknown name it answers notImplemented.
        when (call.method) {
            "syncFrequencyToTransmitter" -> callSyncFrequencyToTransmitter(
                call, result
            )
            "stopScanning" -> callStopScanning(result);
            "activateDFUMode" -> activateDFUMode(call, result)
            "isBluetoothEnabled" -> callIsBluetoothEnabled(
                result
            )
            "readValueFromReceiver" -> callReadValueFromReceiver(
                call,
                result
            )
            "startScanning" -> callStartScanning(result)
            "scanForFrequencies" -> callScanForFrequencies(
                call,
                result
            )
            "openSettings" -> callDummyHandler(call, result)
            "bondWithReceiver" -> callBondWithReceiver(call, result)
            "connectToTransmitterOnSyncing" -> callConnectToTransmitterOnSyncing(
                call, result
            )
            "connectToReceiverOnBonding" -> callConnectToReceiverOnBonding(
                call, result
            )
            "connectToTransmitterOnTxConnect" -> callConnectToTransmitterOnTxConnect(
                call, result
            )
            "disconnectFromReceiver" -> callDisconnectFromReceiver(
                call,
                result
            )
            "unbondFromReceiver" -> callUnbondFromReceiver(
                call,
                result
            )
            "connectToReceiverOnMonitoring" -> callConnectToReceiverOnMonitoring(
                call, result
            )
            "writeValueToReceiver" -> callWriteValueToReceiver(
                call,
                result
            )
            "performFirmwareUpdate" -> performFirmwareUpdate(
                call,
                result
            )
            "connectOnDFU" -> callConnectOnDFU(call, result)
            "disconnectFromTransmitter" -> callDisconnectFromTransmitter(
                call, result
            )
            "writeRecordControlOpCode" -> callWriteRecordControlOpCode(
                call, result
            )
            else -> result.notImplemented();
        }
    }


    fun callStartScanning(
        result: Result
    ) {
        // Always reports success true, with bleStartScanner's return value, which is true, as the
        // result.
        provideResult(result, true, bleStartScanner())
    }

    fun callStopScanning(
        result: Result
    ) {
        // Reports success true with bleStopScanner's return value, which is always false.
        provideResult(result, true, bleStopScanner())
    }

    fun callIsBluetoothEnabled(
        result: Result
    ) {
        provideResult(result, true, BLEService.isBluetoothEnabled())
    }

    fun callIsBluetoothPermissionSet(
        result: Result
    ) {
        provideResult(result, true, BLEService.hasBluetoothPermission())
    }

    fun callConnectToReceiverOnBonding(
        call: MethodCall,
        result: Result
    ) {
        // Compares the receiverUUID argument with each device address in the bonding advertisement
        // list only. A device seen only in another list yields DEVICE_NOT_AVAILABLE without
        // starting a workflow.
        val bluetoothDevice =
            BLEService.scanResultsBondingAdvertisementList.find {
                it.device.address == call.argument(
                    "receiverUUID"
                )
            }?.device
        // A receiver that is already bonded is rejected here instead of being reconnected through
        // the bonding workflow.
        if (bluetoothDevice != null && bluetoothDevice.bondState == BluetoothDevice.BOND_BONDED) {
            provideResult(result, false, ReturnCode.DEVICE_ALREADY_BONDED)
        } else if (bluetoothDevice != null) {
            // The result callback forwards each onComplete to provideResult. The disconnect
            // callback turns its completions into CONNECTION_LOST events on the disconnection
            // stream.
            Supervisor.startNewWorkflow(
                ConnectOnBondingAdvertisement(
                    Supervisor,
                    context,
                    bluetoothDevice,
                    call.argument<String>("remoteAccessCharacteristic") ?: ""
                ),
                createCallback { status: Boolean, res: Any? -> provideResult(result, status, res) },
                createDisconnectCallback()
            )
        } else {
            provideResult(result, false, ReturnCode.DEVICE_NOT_AVAILABLE)
        }
    }

    private fun callConnectOnDFU(
        call: MethodCall,
        result: Result
    ) {
        val bluetoothDevice = BLEService.scanResultsDFUAdvertisementList.find {
            it.device.address == call.argument(
                "receiverUUID"
            )
        }?.device
        // The bond check runs only when checkBondState is true. When it is false or missing, a
        // bonded device still goes on to the DFU workflow.
        if (call.argument<Boolean>("checkBondState") == true
            && bluetoothDevice != null && bluetoothDevice.bondState == BluetoothDevice.BOND_BONDED
        ) {
            provideResult(result, false, ReturnCode.DEVICE_ALREADY_BONDED)
        } else if (bluetoothDevice != null) {
            // Uses the multi-result callback with INTEGER, so Dart receives the last intermediate
            // value once a ReturnCode ends the workflow.
            Supervisor.startNewWorkflow(
                ConnectOnDFUAdvertisement(
                    Supervisor,
                    context,
                    bluetoothDevice,
                    call.argument<String>("remoteAccessCharacteristic") ?: ""
                ),
                createMultiResultCallback(REQUEST_TYPE.INTEGER, result),
                createDisconnectCallback()
            )
        } else {
            provideResult(result, false, ReturnCode.DEVICE_NOT_AVAILABLE)
        }
    }

    fun callDisconnectFromReceiver(
        call: MethodCall,
        result: Result
    ) {

        // No disconnect callback is passed, so only the Result learns the outcome.
        // callDisconnectFromTransmitter starts the same workflow with the same argument.
        Supervisor.startNewWorkflow(
            DisconnectOnConnectedDevice(
                Supervisor, call.argument<String>("closeCharacteristicUUID") ?: ""
            ), createCallback { status: Boolean, res: Any? ->
                provideResult(result, status, res)
            }
        )

    }

    fun callConnectToReceiverOnMonitoring(
        call: MethodCall,
        result: Result
    ) {
        // Searches the monitor list, which scheduleScan streams for both Monitoring and
        // SKPMonitoring advertisements.
        val bluetoothDevice = BLEService.scanResultsMonitorAdvertisementList.find {
            it.device.address == call.argument("receiverUUID")
        }?.device
        if (bluetoothDevice != null) {
            Supervisor.startNewWorkflow(
                ConnectOnAdvertisement(
                    Supervisor,
                    context,
                    bluetoothDevice,
                    call.argument("remoteAccessCharacteristic") ?: ""
                ),
                createCallback { status: Boolean, res: Any? -> provideResult(result, status, res) },
                createDisconnectCallback()
            )
        } else {
            provideResult(result, false, ReturnCode.DEVICE_NOT_AVAILABLE)
        }
    }

    fun callBondWithReceiver(call: MethodCall, result: Result) {
        // Works on whatever device is already connected: no lookup or bond check happens here, and
        // missing arguments become empty strings.
        Supervisor.startNewWorkflow(
            BondOnConnectedDevice(
                Supervisor,
                call.argument("customerUUIDCharacteristicUUID") ?: "",
                call.argument("customerUUID") ?: ""
            ), createCallback { status: Boolean, res: Any? ->
                provideResult(result, status, res)
            }
        )
    }

    fun callUnbondFromReceiver(call: MethodCall, result: Result) {
        // The target is BLEService.currentDevice, not an argument taken from the call.
        Supervisor.startNewWorkflow(
            UnbondDevice(
                Supervisor, null, BLEService.currentDevice
            ), createCallback { status: Boolean, res: Any? ->
                provideResult(result, status, res)
            }
        )
    }

    fun callScanForFrequencies(call: MethodCall, result: Result) {
        // The reply carries only the last string value collected before a ReturnCode arrives.
        Supervisor.startNewWorkflow(
            FrequencyScanOnConnectedDevice(
                Supervisor,
                call.argument<String>("fscCharacteristicUUID") ?: "",
                call.argument<String>("fsdCharacteristicUUID") ?: "",
                call.argument<String>("frequencyScanRequirements") ?: ""
            ), createMultiResultCallback(REQUEST_TYPE.STRING, result)
        )
    }

    fun activateDFUMode(call: MethodCall, result: Result) {
        Supervisor.startNewWorkflow(
            ActivateDFUModeOnConnectedDevice(
                Supervisor, call.argument("dfuControlCharacteristicUUID") ?: ""
            ), createCallback { status: Boolean, res: Any? -> provideResult(result, status, res) }
        )
    }

    fun performFirmwareUpdate(call: MethodCall, result: Result) {
        // The path is relative. For example, fwFilePath "fw/a.bin" resolves to the app_flutter
        // folder beside filesDir, then fw/a.bin inside it.
        val filePath = call.argument<String>("fwFilePath") ?: ""

        val binFile = File(context.filesDir.parent, "app_flutter/" + filePath)
        // The whole file is read into memory before the workflow is started.
        val firmwareBytes = binFile.readBytes()

        // mtuSize becomes 0 when the argument is missing.
        Supervisor.startNewWorkflow(
            FirmwareUpdateOnDFUConnectedDevice(
                Supervisor,
                call.argument<String>("dfuControlCharacteristicUUID") ?: "",
                call.argument<String>("dfuDataCharacteristicUUID") ?: "",
                firmwareBytes,
                call.argument<Int>("mtuSize") ?: 0
            ), createCallback { status: Boolean, res: Any? ->
                if (res is Double) {
                    // Double values are progress updates and are posted on the main thread to the
                    // progress stream, never to result. A ReturnCode ends the call through
                    // provideResult, and any other type is dropped.
                    activity.runOnUiThread {
                        _firmwareUpdateProgressStreamHandler.eventSink?.success(res)
                    }
                } else if (res is ReturnCode) {
                    provideResult(result, status, res)
                }
            }
        )
    }

    fun callWriteValueToReceiver(
        call: MethodCall,
        result: Result
    ) {
        // The same mapped type selects the callback and is passed to the workflow. A missing
        // resultTypeString ends up as INTEGER.
        val requestType = mapResultType(call.argument<String>("resultTypeString") ?: "")
        val multiResCallback = createMultiResultCallback(requestType, result)

        // requestType fills both REQUEST_TYPE parameters, and a missing value argument becomes an
        // empty string.
        Supervisor.startNewWorkflow(
            WriteValueOnConnectedDevice(
                Supervisor,
                call.argument<String>("characteristicUUID") ?: "",
                call.argument<Any>("value") ?: "",
                requestType,
                requestType,
                true
            ), multiResCallback
        )
    }

    fun callReadValueFromReceiver(
        call: MethodCall,
        result: Result
    ) {
        val requestType = mapResultType(call.argument<String>("resultTypeString") ?: "")
        // Only INTEGER_ARRAY accumulates every chunk, through createArrayResultCallback. Every
        // other type replies with just the last value received.
        val callBack = if (requestType == REQUEST_TYPE.INTEGER_ARRAY) createArrayResultCallback(
            requestType,
            result
        ) else createMultiResultCallback(requestType, result)

        Supervisor.startNewWorkflow(
            ReadValueOnConnectedDevice(
                Supervisor,
                call.argument("characteristicUUID") ?: "",
                requestType
            ), callBack
        )
    }

    fun callConnectToTransmitterOnTxConnect(
        call: MethodCall,
        result: Result
    ) {
        // Looks in the TxConnect list by the transmitterUUID argument, but connects with the same
        // ConnectOnAdvertisement workflow used for monitoring.
        val bluetoothDevice = BLEService.scanResultsTxConnectAdvertisementList.find {
            it.device.address == call.argument(
                "transmitterUUID"
            )
        }?.device
        if (bluetoothDevice != null) {
            Supervisor.startNewWorkflow(
                ConnectOnAdvertisement(
                    Supervisor,
                    context,
                    bluetoothDevice,
                    call.argument<String>("remoteAccessCharacteristic") ?: ""
                ),
                createCallback { status: Boolean, res: Any? -> provideResult(result, status, res) },
                createDisconnectCallback()
            )
        } else {
            provideResult(result, false, ReturnCode.DEVICE_NOT_AVAILABLE)
        }
    }

    fun callConnectToTransmitterOnSyncing(
        call: MethodCall,
        result: Result
    ) {
        // Same as the TxConnect path, except the device must appear in the sync advertisement
        // list.
        val bluetoothDevice = BLEService.scanResultsSyncAdvertisementList.find {
            it.device.address == call.argument(
                "transmitterUUID"
            )
        }?.device
        if (bluetoothDevice != null) {
            Supervisor.startNewWorkflow(
                ConnectOnAdvertisement(
                    Supervisor,
                    context,
                    bluetoothDevice,
                    call.argument<String>("remoteAccessCharacteristic") ?: ""
                ),
                createCallback { status: Boolean, res: Any? -> provideResult(result, status, res) },
                createDisconnectCallback()
            )
        } else {
            provideResult(result, false, ReturnCode.DEVICE_NOT_AVAILABLE)
        }
    }

    fun callSyncFrequencyToTransmitter(
        call: MethodCall,
        result: Result
    ) {
        // Uses the disconnect variant of the multi-result callback, so each completion event also
        // pushes a CONNECTION_LOST message. isPlusData defaults to false.
        Supervisor.startNewWorkflow(
            SyncTransmitterOnConnectedDevice(
                Supervisor,
                call.argument<String>("syncDataCharacteristicUUID") ?: "",
                call.argument<String>("syncStateCharacteristicUUID") ?: "",
                call.argument<String>("syncRequirementsString") ?: "",
                call.argument<Boolean>("isPlusData") ?: false
            ), createMultiResultDisconnectCallback(REQUEST_TYPE.BOOLEAN, result)
        )
    }

    fun callDisconnectFromTransmitter(
        call: MethodCall,
        result: Result
    ) {
        Supervisor.startNewWorkflow(
            DisconnectOnConnectedDevice(
                Supervisor, call.argument<String>("closeCharacteristicUUID") ?: ""
            ), createCallback { status: Boolean, res: Any? ->
                provideResult(result, status, res)
            }
        )
    }

    fun callWriteRecordControlOpCode(
        call: MethodCall,
        result: Result
    ) {
        // The op code is converted from its Dart string form before the workflow is built.
        val opCode =
            RecordControlOpCode.fromDartString(call.argument<String>("recordControlOpCode") ?: "")
        Supervisor.startNewWorkflow(
            WriteRecordControlOpCode(
                Supervisor,
                call.argument<String>("recordDataCharacteristicUUID") ?: "",
                call.argument<String>("recordControlPointCharacteristicUUID") ?: "",
                opCode
            ), createMultiResultCallback(REQUEST_TYPE.STRING, result)
        )
    }

    fun callDummyHandler(
        call: MethodCall,
        result: Result
    ) {
        result.notImplemented();
    }

    /**
     * Wraps a lambda as a GattActionCallback. Every call site in this class passes only the
     * lambda, so type stays STRING.
     */
    fun createCallback(
        requestType: REQUEST_TYPE = REQUEST_TYPE.STRING,
        cb: (status: Boolean, res: Any?) -> Unit
    ): GattActionCallback {
        return object : GattActionCallback {
            override fun onComplete(status: Boolean, res: Any?) {
                cb(status, res)
            }

            /**
             * type is a mutable override of the interface property, set from requestType when the
             * object is created.
             */
            override var type: REQUEST_TYPE = requestType
        }
    }

    /**
     * Every onComplete, success or failure, becomes a CONNECTION_LOST event. For example, a failed
     * completion sends {"success":false,"result":N}, where N is CONNECTION_LOST's ordinal.
     */
    fun createDisconnectCallback(requestType: REQUEST_TYPE = REQUEST_TYPE.STRING): GattActionCallback {
        return object : GattActionCallback {
            override fun onComplete(status: Boolean, res: Any?) {
                // Posting through runOnUiThread keeps the send on the main thread, where Flutter
                // channel messages have to be sent.
                activity.runOnUiThread {
                    _disconnectionStreamHandler.eventSink?.success(
                        JSONObject(
                            mapOf(
                                "success" to status,
                                "result" to ReturnCode.CONNECTION_LOST.ordinal
                            )
                        ).toString()
                    )
                }
            }

            override var type: REQUEST_TYPE = requestType
        }
    }

    /**
     * Collects intermediate values and answers once. Trace: onComplete(true, 5), then (true, 7),
     * then (true, FINISHED) gives provideResult(result, true, 7).
     */
    private fun createMultiResultCallback(
        requestType: REQUEST_TYPE, result: Result
    ): GattActionCallback {
        return object : GattActionCallback {
            var collectedResult: Any? = null;

            override fun onComplete(status: Boolean, res: Any?) {
                // A failed step ends the call with UNKNOWNERROR at once, and any value collected
                // so far is dropped.
                if (!status) {
                    provideResult(result, false, ReturnCode.UNKNOWNERROR)
                    return;
                }

                if (res is ReturnCode) {
                    // Success is true only for FINISHED. Any other ReturnCode replies false but
                    // still carries the last collected value.
                    provideResult(result, res == ReturnCode.FINISHED, collectedResult);
                    return;
                }

                // Each non-ReturnCode value overwrites the previous one, so only the latest is
                // kept.
                collectedResult = res;
            }

            override var type: REQUEST_TYPE = requestType
        }
    }

    private fun createMultiResultDisconnectCallback(
        requestType: REQUEST_TYPE, result: Result
    ): GattActionCallback {
        return object : GattActionCallback {
            var collectedResult: Any? = null;

            override fun onComplete(status: Boolean, res: Any?) {
                // The disconnection event fires on every completion, including intermediate values
                // and the final ReturnCode. A single sync call can therefore emit several events.
                activity.runOnUiThread {
                    _disconnectionStreamHandler.eventSink?.success(
                        JSONObject(
                            mapOf(
                                "success" to status,
                                "result" to ReturnCode.CONNECTION_LOST.ordinal
                            )
                        ).toString()
                    )
                }

                // From here on the handling is the same as createMultiResultCallback.
                if (!status) {
                    provideResult(result, false, ReturnCode.UNKNOWNERROR)
                    return;
                }

                if (res is ReturnCode) {
                    provideResult(result, res == ReturnCode.FINISHED, collectedResult);
                    return;
                }

                collectedResult = res;
            }

            override var type: REQUEST_TYPE = requestType
        }
    }


    private fun createArrayResultCallback(
        requestType: REQUEST_TYPE, result: Result
    ): GattActionCallback {
        return object : GattActionCallback {
            var resultArray: MutableList<Any?> = mutableListOf();

            /**
             * Trace: chunks [1, 2] and then [3], followed by FINISHED, reply true with [1, 2, 3].
             */
            override fun onComplete(status: Boolean, res: Any?) {
                if (!status) {
                    provideResult(result, false, ReturnCode.UNKNOWNERROR)
                    return;
                }

                if (res is ReturnCode) {
                    provideResult(result, res == ReturnCode.FINISHED, resultArray);
                    return;
                }

                // Each intermediate res is cast to an array and appended element by element,
                // keeping chunk order.
                for (x: Any? in res as Array<*>) resultArray.add(x);
            }

            override var type: REQUEST_TYPE = requestType
        }
    }

    fun bleStopScanner(): Boolean {
        // Stops the scan and cancels any restart timer.
        BLEService.stopScan()
        scanRestartTimer?.cancel()
        return false
    }

    fun bleStartScanner(): Boolean {
        // Stopping first means a repeated start never leaves two timers running.
        bleStopScanner()
        Log.d(TAG, "SCAN: Starting ...")
        // The first scan runs immediately, and the Timer below handles only the restarts.
        scheduleScan()
        // The period is 1000 * 60 * 15 = 900000 ms, which is 15 minutes. The first restart comes
        // one full period after this call, because the immediate scan above covers the start. The
        // Timer runs until stopScanning, or the next start, cancels it.
        scanRestartTimer = Timer()
        // The TimerTask runs on the Timer's own background thread, so restarts call scheduleScan
        // off the main thread.
        scanRestartTimer?.schedule(object : TimerTask() {
            override fun run() {
                Log.d(TAG, "SCAN: Restarting ...")
                scheduleScan()
            }
        }, 1000 * 60 * 15, 1000 * 60 * 15)

        return true
    }

    fun scheduleScan() {
        // Each raw result is mapped to an Advertisement, and results the mapper returns null for
        // are dropped by ?.let.
        BLEService.startScan { scanResult ->
            ScanResultMapper.advertisementFactory(scanResult)?.let {
                // Channel send is a suspending call, so each result is sent from its own
                // coroutine.
                GlobalScope.launch {
                    ScanNotification.scanResultChannel.send(
                        NewScanResult(it)
                    )
                }
            }
        }

        GlobalScope.launch {
            // The callback is reassigned on every scheduleScan, including each 15-minute restart,
            // and the latest assignment is the one that counts.
            ScanNotification.advertisementProcessedCallback =
                { adv: Advertisement ->
                    when (adv) {
                        is BondingAdvertisement -> provideAdvertisementsInStream(
                            BLEService.scanResultsBondingAdvertisementList, _bondingStreamHandler
                        )
                        is MonitoringAdvertisement -> provideAdvertisementsInStream(
                            BLEService.scanResultsMonitorAdvertisementList, _monitoringStreamHandler
                        )
                        is SKPMonitoringAdvertisement -> provideAdvertisementsInStream(
                            BLEService.scanResultsMonitorAdvertisementList, _monitoringStreamHandler
                        )
                        is SyncAdvertisement -> provideAdvertisementsInStream(
                            BLEService.scanResultsSyncAdvertisementList, _syncStreamHandler
                        )
                        is DFUAdvertisement -> provideAdvertisementsInStream(
                            BLEService.scanResultsDFUAdvertisementList, _dfuStreamHandler
                        )
                        is TxConnectAdvertisement -> provideAdvertisementsInStream(
                            BLEService.scanResultsTxConnectAdvertisementList,
                            _txConnectStreamHandler
                        );
                        is TxLiveViewAdvertisement -> provideAdvertisementsInStream(
                            BLEService.scanResultsTxLiveViewAdvertisementList,
                            _txLiveViewStreamHandler
                        );
                    }
                }
        }
    }

    /**
     * Sends the whole recent list for a type, not just the advertisement that triggered the call.
     */
    fun provideAdvertisementsInStream(
        advertisements: List<Advertisement>, streamHandler: CustomStreamHandler
    ) {
        activity.runOnUiThread {
            // only advertisements seen within the last 3 seconds are forwarded
            val filteredAdv = advertisements.filter { x -> x.frameTimestamp + 3000 >= Date().time };
            // Nothing is sent when no entry is recent. Otherwise the JSON values are joined by
            // List.toString into a bracketed, comma-separated string.
            if (filteredAdv.size > 0) streamHandler.eventSink?.success(filteredAdv.map { x -> x.getJson() }
                .toString());
        }
    }

    /**
     * The boolean, integer and both 32-bit array types all map to INTEGER_ARRAY, so they are read
     * as chunked arrays.
     */
    fun mapResultType(resultType: String): REQUEST_TYPE {
        // asInteger maps to INTEGER and asBoolean to BOOLEAN. Any unlisted string, including the
        // fallback used for a missing argument, yields INTEGER.
        return when (resultType) {
            "ResultType.asString" -> REQUEST_TYPE.STRING
            "ResultType.as32bitUnsignedIntegerArray" -> REQUEST_TYPE.INTEGER_ARRAY
            "ResultType.asInteger" -> REQUEST_TYPE.INTEGER
            "ResultType.asBooleanArray" -> REQUEST_TYPE.INTEGER_ARRAY
            "ResultType.asIntegerArray" -> REQUEST_TYPE.INTEGER_ARRAY
            "ResultType.as32bitSignedIntegerArray" -> REQUEST_TYPE.INTEGER_ARRAY
            "ResultType.asBoolean" -> REQUEST_TYPE.BOOLEAN
            else -> REQUEST_TYPE.INTEGER;
        }
    }
}
