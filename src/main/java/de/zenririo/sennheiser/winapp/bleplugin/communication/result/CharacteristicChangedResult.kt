/*
 * Wraps a characteristic-change callback; it has no status, so checkers treat it as a success.
 */
package de.zenririo.sennheiser.winapp.bleplugin.communication.result

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic

data class CharacteristicChangedResult (
    val gatt: BluetoothGatt?,
    override val characteristic: BluetoothGattCharacteristic?
) : GattCallbackResult
