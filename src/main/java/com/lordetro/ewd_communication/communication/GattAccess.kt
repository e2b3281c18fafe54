/*
 * Finds a GATT characteristic by its UUID string across a list of discovered services. Services
 * are searched in list order and the first match wins, and a null list or no match returns null.
 */
package com.lordetro.ewd_communication.communication

import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService

object GattAccess {

    fun getCharacteristicByCharacteristicID(
        supportedGattServices: List<BluetoothGattService>?,
        characteristicId: String
    ): BluetoothGattCharacteristic? {
        // UUID.toString() yields the lowercase hyphenated form, so characteristicId must use that
        // form to match.
        supportedGattServices?.forEach { gattService ->
            gattService.characteristics.firstOrNull {  gattCharacteristic ->
                gattCharacteristic.uuid.toString() == characteristicId
            }?.let {
                // This non-local return exits the whole function from inside the forEach lambda
                // and skips the remaining services.
                return it
            }
        }
        return null
    }

}
