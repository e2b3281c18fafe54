package com.lordetro.ewd_communication.communication

import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Hands true to the callback when Bluetooth has turned on and false when it has turned off; the
 * turning states are not passed on.
 */
class BLEStateReceiver(private val callback: UpdateCallback) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // A missing extra gives ERROR, which matches neither branch. TURNING_ON and TURNING_OFF
        // are dropped, so each settled state is reported once.
        when (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
            BluetoothAdapter.STATE_ON -> callback.onUpdate(true)
            BluetoothAdapter.STATE_OFF -> callback.onUpdate(false)
        }
    }
}
