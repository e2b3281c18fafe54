/*
 * Carries a characteristic, its GATT handle and an integer status, and exposes the characteristic
 * through GattCallbackResult like CharacteristicChangedResult.
 */
package com.lordetro.ewd_communication.communication.result

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic

data class CharacteristicResult(
    val gatt: BluetoothGatt?,
    override val characteristic: BluetoothGattCharacteristic?,
    val status: Int
) : GattCallbackResult {

}
