/*
 * Wraps a descriptor callback with its GATT status; it does not implement GattCallbackResult.
 */
package de.zenririo.sennheiser.winapp.bleplugin.communication.result

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattDescriptor

data class DescriptorResult (
    val gatt: BluetoothGatt?,
    val descriptor: BluetoothGattDescriptor?,
    val status: Int
)
