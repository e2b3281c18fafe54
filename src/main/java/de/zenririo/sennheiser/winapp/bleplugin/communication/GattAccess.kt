/*
 * Looks up a GATT characteristic by its UUID string across a list of services.
 */
package de.zenririo.sennheiser.winapp.bleplugin.communication

import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService

object GattAccess {

    fun getCharacteristicByCharacteristicID(
        supportedGattServices: List<BluetoothGattService>?,
        characteristicId: String
    ): BluetoothGattCharacteristic? {
        // Services are searched in list order, and the first match is returned at once. A null
        // list or no match returns null.
        supportedGattServices?.forEach { service ->
            service.characteristics.firstOrNull {
                // java.util.UUID.toString() produces lowercase hex, so an id written in uppercase
                // never matches.
                it.uuid.toString() == characteristicId
            }?.apply {
                return this
            }
        }
        return null
    }
}
