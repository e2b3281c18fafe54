/*
 * Pairs a GATT handle with a changed characteristic; implementing GattCallbackResult lets callers
 * read the characteristic through the shared interface.
 */
package com.lordetro.ewd_communication.communication.result

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic

data class CharacteristicChangedResult(
    val gatt: BluetoothGatt?,
    override val characteristic: BluetoothGattCharacteristic?
) : GattCallbackResult
