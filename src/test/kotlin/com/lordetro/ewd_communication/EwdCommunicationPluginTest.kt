/*
 * Drives the plugin's platform and status methods through the host as Dart would: each test sends
 * a call, or a listen and a broadcast step, then compares the reply or the event lines the host
 * printed, in order.
 */
package com.lordetro.ewd_communication

import android.os.Build
import org.junit.Assert.assertEquals
import org.junit.Test

class EwdCommunicationPluginTest : Hosted() {
    @Test
    fun platformVersionIsTheAndroidRelease() =
        assertEquals("success {success=true, methodResult=Android ${Build.VERSION.RELEASE}}", call("getPlatformVersion"))

    @Test
    fun bluetoothEnabledFollowsTheAdapter() {
        // The adapter is off at the start, so the first answer is false until the broadcast step
        // turns it on.
        assertEquals("success {success=true, methodResult=false}", call("isBluetoothEnabled"))
        host.step("broadcast bluetooth on")
        assertEquals("success {success=true, methodResult=true}", call("isBluetoothEnabled"))
    }

    @Test
    fun openSettingsAndUnknownMethodsAreNotImplemented() {
        // openSettings gets the same reply as a method name the plugin does not recognise.
        assertEquals("not implemented", call("openSettings"))
        assertEquals("not implemented", call("callIsBluetoothPermissionSet"))
    }

    @Test
    fun bluetoothStatusChannelTellsOnAndOff() {
        // The listen step comes first so that both broadcasts below are heard as events, in the
        // order they are sent.
        host.step("listen bluetooth_status_channel")
        host.step("broadcast bluetooth on")
        host.step("broadcast bluetooth off")
        assertEquals(listOf("true", "false"), events("bluetooth_status_channel"))
    }

    @Test
    fun locationStatusChannelTellsWhetherLocationIsOn() {
        host.step("listen location_status_channel")
        host.step("broadcast location off")
        host.step("broadcast location on")
        assertEquals(listOf("false", "true"), events("location_status_channel"))
    }
}
