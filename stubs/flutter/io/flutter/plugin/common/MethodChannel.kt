// Stand-in for the Flutter engine (no registry here serves io.flutter): a named method channel on
// a BinaryMessenger. A reply is [value] for success, [code, message, details] for an error and
// null for not implemented.
package io.flutter.plugin.common

class MethodChannel(private val messenger: BinaryMessenger, private val name: String) {
    interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    interface Result {
        fun success(result: Any?)
        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)
        fun notImplemented()
    }

    fun setMethodCallHandler(handler: MethodCallHandler?) {
        messenger.setMessageHandler(name, handler?.let { h ->
            BinaryMessenger.BinaryMessageHandler { message, reply ->
                val result = object : Result {
                    override fun success(result: Any?) = reply.reply(listOf(result))
                    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) =
                        reply.reply(listOf(errorCode, errorMessage, errorDetails))
                    override fun notImplemented() = reply.reply(null)
                }
                // As the engine does, an exception thrown by the handler becomes an "error" reply.
                try {
                    h.onMethodCall(message as MethodCall, result)
                } catch (e: RuntimeException) {
                    // Flutter sends the exception's message and stack trace; this stub sends
                    // toString() without details.
                    result.error("error", e.toString(), null)
                }
            }
        })
    }

    /** Sends a call to the handler on the other side of the messenger. */
    fun invokeMethod(method: String, arguments: Any?, callback: Result?) {
        messenger.send(name, MethodCall(method, arguments)) { reply ->
            val list = reply as List<*>?
            when {
                list == null -> callback?.notImplemented()
                list.size == 1 -> callback?.success(list[0])
                else -> callback?.error(list[0] as String, list[1] as String?, list[2])
            }
        }
    }
}
