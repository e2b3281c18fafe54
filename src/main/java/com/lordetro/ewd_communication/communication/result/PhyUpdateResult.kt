/*
 * Holds the transmit and receive PHY values with a status and optional GATT handle.
 */
package com.lordetro.ewd_communication.communication.result

import android.bluetooth.BluetoothGatt

data class PhyUpdateResult(val gatt: BluetoothGatt?, val txPhy: Int, val rxPhy: Int, val status: Int)
