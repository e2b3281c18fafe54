package com.lordetro.ewd_communication.communication

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.location.LocationManager

/**
 * Hands the callback whether location is on, each time the location providers change.
 */
class LocationServicesStateReceiver(private val callback: UpdateCallback) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // The state is read from the manager, not from the intent, so repeated broadcasts repeat
        // the same value.
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        callback.onUpdate(locationManager.isLocationEnabled)
    }
}
