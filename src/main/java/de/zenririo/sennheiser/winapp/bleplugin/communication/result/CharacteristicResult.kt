/*
 * Wraps a characteristic callback with its GATT status, which ValueResultChecker checks before
 * matching the characteristic.
 */
package de.zenririo.sennheiser.winapp.bleplugin.communication.result

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic

data class CharacteristicResult (
    val gatt: BluetoothGatt?,
    override val characteristic: BluetoothGattCharacteristic?,
    val status: Int
) : GattCallbackResult
