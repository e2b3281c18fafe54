/*
 * Value holder pairing a non-null GATT handle with an integer status.
 */
package de.zenririo.sennheiser.winapp.bleplugin.communication.result

import android.bluetooth.BluetoothGatt

data class ServicesDiscoveredResult(val gatt: BluetoothGatt, val status: Int)
