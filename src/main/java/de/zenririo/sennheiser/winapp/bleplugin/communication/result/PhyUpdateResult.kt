/*
 * Value holder pairing a possibly null GATT handle with txPhy, rxPhy and status.
 */
package de.zenririo.sennheiser.winapp.bleplugin.communication.result

import android.bluetooth.BluetoothGatt

data class PhyUpdateResult(
    val gatt: BluetoothGatt?,
    val txPhy: Int,
    val rxPhy: Int,
    val status: Int
)
