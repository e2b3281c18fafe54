/*
 * Records a connection change as a non-null GATT handle, status and state.
 */
package com.lordetro.ewd_communication.communication.result

import android.bluetooth.BluetoothGatt

data class ConnectionStateChangeResult(val gatt: BluetoothGatt, val status: Int, val state: Int)
