/*
 * Connects a Flutter engine to the disk-space handler through a method channel named
 * "disk_space_plus". Both the embedding attach path and the legacy registrar path go through
 * registerChannel, which creates the channel and attaches the one shared handler. The channel
 * reference lives in the companion object, so a later registration replaces the earlier one, and
 * detaching clears it.
 */
package com.brimelin.disk_space_plus

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry

class DiskSpacePlusPlugin: FlutterPlugin {

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        registerChannel(binding.binaryMessenger)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Clears the handler from the old channel's messenger before dropping the reference.
        channel?.setMethodCallHandler(null)
        channel = null
    }

    companion object {
        private var channel: MethodChannel? = null
        /**
         * One handler instance serves every channel; it holds no fields, so sharing it keeps no
         * per-engine state.
         */
        private val handler = MethodHandlerImpl()

        @JvmStatic
        fun registerWith(registrar: PluginRegistry.Registrar) {
            registerChannel(registrar.messenger())
        }
        private fun registerChannel(messenger: BinaryMessenger) {
            channel = MethodChannel(messenger, "disk_space_plus")
            channel?.setMethodCallHandler(handler)
        }
    }
}
