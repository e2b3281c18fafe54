/*
 * Integer codes for the sync states: not synced, synchronizing, success, fail and abort.
 */
package de.zenririo.sennheiser.winapp.bleplugin.communication

object SyncProtocolAccess {
    const val NOT_SYNCED = 0x00
    const val SYNCHRONIZING = 0x01
    const val SYNC_SUCCESS = 0x02
    const val SYNC_FAIL = 0x03
    const val SYNC_ABORT = 0x04
}
