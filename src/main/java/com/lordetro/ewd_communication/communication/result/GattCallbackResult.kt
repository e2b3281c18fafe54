/*
 * Lets both characteristic result types expose their nullable characteristic through one
 * interface.
 */
package com.lordetro.ewd_communication.communication.result

import android.bluetooth.BluetoothGattCharacteristic

interface GattCallbackResult {
    val characteristic: BluetoothGattCharacteristic?
}
