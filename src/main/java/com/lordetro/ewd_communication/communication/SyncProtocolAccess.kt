/*
 * Integer sync states, from 0 (not synced) to 4 (aborted).
 */
package com.lordetro.ewd_communication.communication

object SyncProtocolAccess {
    const val NOT_SYNCED = 0
    const val SYNCHRONIZING = 1
    const val SYNC_SUCCESS = 2
    const val SYNC_FAIL = 3
    const val SYNC_ABORT = 4
}
