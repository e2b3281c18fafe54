/*
 * Collects BLE scan events from one channel and turns them into shared state. Advertisement
 * results are sorted into one list per advertisement kind held by BLEService, and a scan status
 * result goes once to whoever registered a callback. A coroutine starts when the object is first
 * touched and reads the channel in order, so producers only send Action values and never touch the
 * lists directly. Any NewScanResult marks scanning as active. A later ScanStatusResult sets the
 * flag from its success value, but only if a callback was set before it arrived.
 */
package de.zenririo.sennheiser.winapp.bleplugin.communication

import de.zenririo.sennheiser.winapp.bleplugin.BLEService.scanResultsBondingAdvertisementList
import de.zenririo.sennheiser.winapp.bleplugin.BLEService.scanResultsDFUAdvertisementList
import de.zenririo.sennheiser.winapp.bleplugin.BLEService.scanResultsMonitorAdvertisementList
import de.zenririo.sennheiser.winapp.bleplugin.BLEService.scanResultsSyncAdvertisementList
import de.zenririo.sennheiser.winapp.bleplugin.BLEService.scanResultsTxConnectAdvertisementList
import de.zenririo.sennheiser.winapp.bleplugin.BLEService.scanResultsTxLiveViewAdvertisementList
import de.zenririo.sennheiser.winapp.bleplugin.model.advertisement.BondingAdvertisement
import de.zenririo.sennheiser.winapp.bleplugin.model.advertisement.DFUAdvertisement
import de.zenririo.sennheiser.winapp.bleplugin.model.advertisement.MonitoringAdvertisement
import de.zenririo.sennheiser.winapp.bleplugin.model.advertisement.SyncAdvertisement
import de.zenririo.sennheiser.winapp.bleplugin.model.advertisement.TxConnectAdvertisement
import de.zenririo.sennheiser.winapp.bleplugin.model.advertisement.TxLiveViewAdvertisement

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

object ScanNotification {
    private val TAG = ScanNotification::class.simpleName
    /**
     * Set to true by any incoming scan result and to the success value of a status result; a
     * status result that arrives with no callback set leaves it unchanged.
     */
    var isScanning = false
    /**
     * Created with no capacity argument, so it is a rendezvous channel: each send suspends until
     * the loop in init takes the event, and events are handled one at a time in send order.
     */
    val scanResultChannel = Channel<Action>()
    /**
     * One-shot listener: it is cleared right after its first onComplete, so it must be set again
     * before each status result that should be reported.
     */
    var callback: ScanActionCallback? = null

    init {
        // Runs for as long as the process lives and ends only if the channel is closed.
        GlobalScope.launch {
            for (event in scanResultChannel) {
                if (event is NewScanResult) {
                    isScanning = true
                    processScanResult(event)
                }

                if (event is ScanStatusResult) {
                    // Status results that arrive while no callback is set are dropped with no
                    // effect.
                    if (callback != null) {
                        isScanning = event.success
                        callback?.onComplete(event.success , event.error)
                        callback = null
                    }
                }
            }
        }
    }

    // Keeps only the latest advertisement per device address in the matching list.
    private fun processScanResult(event: NewScanResult) {
        // Each branch upserts by device address: the old entry is removed and the new one
        // appended, so a device seen again moves to the end. For example, [A, B] plus a new A
        // gives [B, A]. Advertisement kinds not listed here fall through and are ignored.
        when(event.advertisement) {
            is BondingAdvertisement -> {
                val searched = scanResultsBondingAdvertisementList.find {
                    it.device.address ==  event.advertisement.device.address
                }
                if(searched != null) {
                    scanResultsBondingAdvertisementList.remove(searched)
                    scanResultsBondingAdvertisementList.add(event.advertisement)
                }
                else {
                    scanResultsBondingAdvertisementList.add(event.advertisement)
                }
            }

            is MonitoringAdvertisement -> {
                val searched = scanResultsMonitorAdvertisementList.find {
                    it.device.address ==  event.advertisement.device.address
                }
                if(searched != null) {
                    scanResultsMonitorAdvertisementList.remove(searched)
                    scanResultsMonitorAdvertisementList.add(event.advertisement)
                }
                else {
                    scanResultsMonitorAdvertisementList.add(event.advertisement)
                }
            }

            is SyncAdvertisement -> {
                val searched = scanResultsSyncAdvertisementList.find {
                    it.device.address ==  event.advertisement.device.address
                }
                if(searched != null) {
                    scanResultsSyncAdvertisementList.remove(searched)
                    scanResultsSyncAdvertisementList.add(event.advertisement)
                }
                else {
                    scanResultsSyncAdvertisementList.add(event.advertisement)
                }
            }

            is DFUAdvertisement -> {
                val searched = scanResultsDFUAdvertisementList.find {
                    it.device.address ==  event.advertisement.device.address
                }
                if(searched != null) {
                    scanResultsDFUAdvertisementList.remove(searched)
                    scanResultsDFUAdvertisementList.add(event.advertisement)
                }
                else {
                    scanResultsDFUAdvertisementList.add(event.advertisement)
                }
            }

            is TxConnectAdvertisement -> {
                val searched = scanResultsTxConnectAdvertisementList.find {
                    it.device.address ==  event.advertisement.device.address
                }
                if(searched != null) {
                    scanResultsTxConnectAdvertisementList.remove(searched)
                    scanResultsTxConnectAdvertisementList.add(event.advertisement)
                }
                else {
                    scanResultsTxConnectAdvertisementList.add(event.advertisement)
                }
            }

            is TxLiveViewAdvertisement -> {
                val searched = scanResultsTxLiveViewAdvertisementList.find {
                    it.device.address ==  event.advertisement.device.address
                }
                if(searched != null) {
                    scanResultsTxLiveViewAdvertisementList.remove(searched)
                    scanResultsTxLiveViewAdvertisementList.add(event.advertisement)
                }
                else {
                    // Same upsert as the other branches, applied to the live view list.
                    scanResultsTxLiveViewAdvertisementList.add(event.advertisement)
                }
            }
        }
    }
}
