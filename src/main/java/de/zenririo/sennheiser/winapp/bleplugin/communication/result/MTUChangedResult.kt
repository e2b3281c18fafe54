/*
 * Holds a negotiated MTU value together with the status of the callback that reported it.
 */
package de.zenririo.sennheiser.winapp.bleplugin.communication.result

import android.bluetooth.BluetoothGatt

data class MTUChangedResult(
    val gatt: BluetoothGatt?,
    val mtu: Int,
    val status: Int
)
