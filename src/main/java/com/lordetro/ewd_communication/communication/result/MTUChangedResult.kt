/*
 * Carries an MTU value with its integer status and an optional GATT handle.
 */
package com.lordetro.ewd_communication.communication.result

import android.bluetooth.BluetoothGatt

data class MTUChangedResult(val gatt: BluetoothGatt?, val mtu: Int, val status: Int)
