/*
 * Gives callback results a shared, nullable characteristic for checkers to match by UUID.
 */
package de.zenririo.sennheiser.winapp.bleplugin.communication.result

import android.bluetooth.BluetoothGattCharacteristic

interface GattCallbackResult {
    val characteristic: BluetoothGattCharacteristic?
}
