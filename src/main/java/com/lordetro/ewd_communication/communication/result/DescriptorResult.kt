/*
 * Bundles a descriptor with its GATT handle and integer status; unlike characteristic results, it
 * does not implement GattCallbackResult.
 */
package com.lordetro.ewd_communication.communication.result

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattDescriptor

data class DescriptorResult(
    val gatt: BluetoothGatt?,
    val descriptor: BluetoothGattDescriptor?,
    val status: Int
)
