/*
 * Runs one process-wide consumer that reads scan actions from a channel and turns them into shared
 * device lists and callbacks. Each NewScanResult is merged into the per-type advertisement list on
 * BLEService that matches its class, keyed by device address, and is then passed to
 * advertisementProcessedCallback. A ScanStatusResult completes a pending scan request: it sets
 * isScanning from its success flag and fires the one-shot callback, which is cleared first. The
 * consumer starts when the object is first accessed, and producers send into scanResultChannel.
 */
package com.lordetro.ewd_communication.communication

import com.lordetro.ewd_communication.BLEService
import com.lordetro.ewd_communication.model.advertisement.Advertisement
import com.lordetro.ewd_communication.model.advertisement.BondingAdvertisement
import com.lordetro.ewd_communication.model.advertisement.DFUAdvertisement
import com.lordetro.ewd_communication.model.advertisement.MonitoringAdvertisement
import com.lordetro.ewd_communication.model.advertisement.SKPMonitoringAdvertisement
import com.lordetro.ewd_communication.model.advertisement.SyncAdvertisement
import com.lordetro.ewd_communication.model.advertisement.TxConnectAdvertisement
import com.lordetro.ewd_communication.model.advertisement.TxLiveViewAdvertisement

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel

object ScanNotification {
    private val TAG = ScanNotification::class.simpleName
    /**
     * Created with no capacity argument, so it is a rendezvous channel: each send suspends until
     * the consumer loop takes the action.
     */
    internal val scanResultChannel = Channel<Action>()
    /**
     * One-shot listener for the next ScanStatusResult. It must be set before the status arrives,
     * because a status that arrives while this is null is dropped.
     */
    var callback: ScanActionCallback? = null
    /**
     * Called after every NewScanResult, even when the advertisement's class matches no branch and
     * no list is changed.
     */
    var advertisementProcessedCallback: ((Advertisement) -> Unit)? = null
    /**
     * Set by the consumer coroutine and read from other threads; volatile, so readers see the
     * latest value.
     */
    @Volatile
    var isScanning = false

    init {
        // Consumes scan actions for the lifetime of the process
        GlobalScope.launch {
            // Actions are handled one at a time in send order, and the loop ends only if the
            // channel is closed.
            for (action in scanResultChannel) {
                // Any incoming result marks scanning as active, even if no callback is pending.
                if (action is NewScanResult) {
                    isScanning = true
                    processScanResult(action)
                } else if (action is ScanStatusResult) {
                    // With no pending callback, the status is ignored and isScanning keeps its
                    // previous value.
                    if (callback != null) {
                        isScanning = action.success
                        // The field is cleared before onComplete runs, so a callback that
                        // registers a new callback from inside onComplete keeps it. Clearing it
                        // afterwards would wipe that new callback.
                        val completed = callback
                        callback = null
                        completed?.onComplete(action.success, action.error)
                    }
                }
            }
        }
    }

    /**
     * Returns the same channel instance the consumer loop reads.
     */
    fun getScanResultChannel(): Channel<Action> = scanResultChannel

    /**
     * Each branch uses replace-or-append by device address. For example, list [A1, B1] with a new
     * A2 for address A becomes [B1, A2], so the latest advertisement for a device moves to the
     * end.
     */
    private fun processScanResult(event: NewScanResult) {
        // Branches are tried in order, and an advertisement of any other class leaves every list
        // unchanged.
        when (event.advertisement) {
            is BondingAdvertisement -> {
                var foundElement: BondingAdvertisement? = null
                for (device in BLEService.scanResultsBondingAdvertisementList) {
                    // Matches on device address rather than object equality, so a fresh
                    // advertisement object for a known device replaces the old one.
                    if (device.device.address == event.advertisement.device.address) {
                        foundElement = device
                        break
                    }
                }

                if (foundElement == null) {
                    BLEService.scanResultsBondingAdvertisementList.add(event.advertisement)
                } else {
                    // Removes the exact stored object before appending, so at most one entry per
                    // address stays in this list.
                    BLEService.scanResultsBondingAdvertisementList.remove(foundElement)
                    BLEService.scanResultsBondingAdvertisementList.add(event.advertisement)
                }
            }
            is MonitoringAdvertisement -> {
                var foundElement: MonitoringAdvertisement? = null
                for (device in BLEService.scanResultsMonitorAdvertisementList) {
                    if (device.device.address == event.advertisement.device.address) {
                        foundElement = device
                        break
                    }
                }

                if (foundElement == null) {
                    BLEService.scanResultsMonitorAdvertisementList.add(event.advertisement)
                } else {
                    BLEService.scanResultsMonitorAdvertisementList.remove(foundElement)
                    BLEService.scanResultsMonitorAdvertisementList.add(event.advertisement)
                }
            }
            is SKPMonitoringAdvertisement -> {
                // Shares the monitor list and address match with the branch above, so an entry for
                // the same address is replaced whichever branch added it.
                var foundElement: MonitoringAdvertisement? = null
                for (device in BLEService.scanResultsMonitorAdvertisementList) {
                    if (device.device.address == event.advertisement.device.address) {
                        foundElement = device
                        break
                    }
                }

                if (foundElement == null) {
                    BLEService.scanResultsMonitorAdvertisementList.add(event.advertisement)
                } else {
                    BLEService.scanResultsMonitorAdvertisementList.remove(foundElement)
                    BLEService.scanResultsMonitorAdvertisementList.add(event.advertisement)
                }
            }
            is SyncAdvertisement -> {
                var foundElement: SyncAdvertisement? = null
                for (device in BLEService.scanResultsSyncAdvertisementList) {
                    if (device.device.address == event.advertisement.device.address) {
                        foundElement = device
                        break
                    }
                }

                if (foundElement == null) {
                    BLEService.scanResultsSyncAdvertisementList.add(event.advertisement)
                } else {
                    BLEService.scanResultsSyncAdvertisementList.remove(foundElement)
                    BLEService.scanResultsSyncAdvertisementList.add(event.advertisement)
                }
            }
            is DFUAdvertisement -> {
                var foundElement: DFUAdvertisement? = null
                for (device in BLEService.scanResultsDFUAdvertisementList) {
                    if (device.device.address == event.advertisement.device.address) {
                        foundElement = device
                        break
                    }
                }

                if (foundElement == null) {
                    BLEService.scanResultsDFUAdvertisementList.add(event.advertisement)
                } else {
                    BLEService.scanResultsDFUAdvertisementList.remove(foundElement)
                    BLEService.scanResultsDFUAdvertisementList.add(event.advertisement)
                }
            }
            is TxConnectAdvertisement -> {
                var foundElement: TxConnectAdvertisement? = null
                for (device in BLEService.scanResultsTxConnectAdvertisementList) {
                    if (device.device.address == event.advertisement.device.address) {
                        foundElement = device
                        break
                    }
                }

                if (foundElement == null) {
                    BLEService.scanResultsTxConnectAdvertisementList.add(event.advertisement)
                } else {
                    BLEService.scanResultsTxConnectAdvertisementList.remove(foundElement)
                    BLEService.scanResultsTxConnectAdvertisementList.add(event.advertisement)
                }
            }
            is TxLiveViewAdvertisement -> {
                var foundElement: TxLiveViewAdvertisement? = null
                for (device in BLEService.scanResultsTxLiveViewAdvertisementList) {
                    if (device.device.address == event.advertisement.device.address) {
                        foundElement = device
                        break
                    }
                }

                if (foundElement == null) {
                    BLEService.scanResultsTxLiveViewAdvertisementList.add(event.advertisement)
                } else {
                    BLEService.scanResultsTxLiveViewAdvertisementList.remove(foundElement)
                    BLEService.scanResultsTxLiveViewAdvertisementList.add(event.advertisement)
                }
            }
        }

        // Runs after the list update, so the listener sees the lists already containing this
        // advertisement.
        advertisementProcessedCallback?.invoke(event.advertisement)
    }
}
