/*
 * Turns each Bluetooth LE scan result into an advertisement and queues it on the shared scan
 * channel, while scan failures are only logged. Each result launches its own GlobalScope
 * coroutine, so the callback returns at once even when send suspends. Results the mapper returns
 * null for are dropped.
 */
package com.lordetro.ewd_communication.communication

import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.util.Log

import com.lordetro.ewd_communication.model.ScanResultMapper

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class BLEScanCallback : ScanCallback() {

    override fun onScanResult(callbackType: Int, result: ScanResult?) {
        result?.let {
            GlobalScope.launch {
                ScanResultMapper.advertisementFactory(it)?.let { advertisement ->
                    ScanNotification.scanResultChannel.send(NewScanResult(advertisement))
                }
            }
        }
    }

    override fun onScanFailed(errorCode: Int) {
        super.onScanFailed(errorCode)
        Log.e(this::class.simpleName, "Scan failed with status $errorCode")
    }

}
