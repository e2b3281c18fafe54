/*
 * Reports service discovery as a non-null GATT handle with an integer status.
 */
package com.lordetro.ewd_communication.communication.result

import android.bluetooth.BluetoothGatt

data class ServicesDiscoveredResult(val gatt: BluetoothGatt, val status: Int)
