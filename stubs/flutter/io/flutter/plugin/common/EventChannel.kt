// Stand-in for the Flutter engine (no registry here serves io.flutter): a named event channel on
// a BinaryMessenger. The Dart side sends MethodCall("listen") or MethodCall("cancel"); each event
// is sent back to it on the channel's name as [event].
package io.flutter.plugin.common

class EventChannel(private val messenger: BinaryMessenger, private val name: String) {
    interface StreamHandler {
        fun onListen(arguments: Any?, events: EventSink?)
        fun onCancel(arguments: Any?)
    }

    /**
     * Unlike Flutter's EventSink, this one lacks error and endOfStream.
     */
    interface EventSink {
        fun success(event: Any?)
    }

    fun setStreamHandler(handler: StreamHandler?) {
        messenger.setMessageHandler(name, handler?.let { h ->
            BinaryMessenger.BinaryMessageHandler { message, reply ->
                val call = message as MethodCall
                when (call.method) {
                    "listen" -> h.onListen(call.arguments, object : EventSink {
                        override fun success(event: Any?) = messenger.send(name, listOf(event))
                    })
                    "cancel" -> h.onCancel(call.arguments)
                }
                reply.reply(listOf(null))
            }
        })
    }
}
