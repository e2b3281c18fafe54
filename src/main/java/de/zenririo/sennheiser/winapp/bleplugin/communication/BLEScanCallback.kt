/*
 * Receives BLE scan callbacks and maps each non-null result to an advertisement. Each
 * advertisement is sent to the scan notification channel. Scan failures are only logged.
 */
package de.zenririo.sennheiser.winapp.bleplugin.communication

import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.util.Log
import de.zenririo.sennheiser.winapp.bleplugin.model.ScanResultMapper
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class BLEScanCallback : ScanCallback() {
    override fun onScanResult(callbackType: Int, result: ScanResult?) {
        if (result == null) return // todo error-handling
        // Channel.send is a suspend function, so the mapping and send run in a coroutine.
        GlobalScope.launch {
            val advertisement = ScanResultMapper.advertisementFactory(result)
            // Results that the mapper turns into null are dropped silently.
            if (advertisement != null) ScanNotification.scanResultChannel.send(NewScanResult(advertisement))
        }
    }

    override fun onScanFailed(errorCode: Int) {
        super.onScanFailed(errorCode)
        Log.e(javaClass.simpleName, "Scan failed with status $errorCode")
    }
}
