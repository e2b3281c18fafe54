// Stand-in for the Flutter engine (no registry here serves io.flutter): two messengers joined to
// each other, the platform side that plugins are given and the side the app's Dart code would use.
// A message sent on one reaches the handler set for that channel name on the other.
package io.flutter.embedding.engine

import android.content.Context
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.BinaryMessenger
import java.util.concurrent.ConcurrentHashMap

class FlutterEngine(private val applicationContext: Context) {
    private class Side : BinaryMessenger {
        lateinit var other: Side
        val handlers = ConcurrentHashMap<String, BinaryMessenger.BinaryMessageHandler>()

        override fun send(channel: String, message: Any?, callback: BinaryMessenger.BinaryReply?) {
            val handler = other.handlers[channel]
            if (handler == null) callback?.reply(null)
            else try {
                // Here the handler runs and replies on the caller's thread; Flutter's engine
                // delivers asynchronously.
                handler.onMessage(message) { callback?.reply(it) }
            } catch (e: Exception) {
                // As the engine does: a handler's uncaught exception gets the empty reply.
                callback?.reply(null)
            }
        }

        override fun setMessageHandler(channel: String, handler: BinaryMessenger.BinaryMessageHandler?) {
            if (handler == null) handlers.remove(channel) else handlers[channel] = handler
        }
    }

    private val platform = Side()
    val dartMessenger: BinaryMessenger = Side().also { it.other = platform; platform.other = it }
    val pluginBinding = FlutterPlugin.FlutterPluginBinding(applicationContext, platform)
}
