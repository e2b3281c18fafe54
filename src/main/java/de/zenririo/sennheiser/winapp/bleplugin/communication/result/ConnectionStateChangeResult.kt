/*
 * Holds a connection state change, with a non-null gatt, its status and the new state.
 */
package de.zenririo.sennheiser.winapp.bleplugin.communication.result

import android.bluetooth.BluetoothGatt

data class ConnectionStateChangeResult (
    val gatt: BluetoothGatt,
    val status: Int,
    val state: Int
)
