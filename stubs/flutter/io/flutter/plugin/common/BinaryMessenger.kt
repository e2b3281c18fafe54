// Stand-in for the Flutter engine (no registry here serves io.flutter): the messenger between the
// platform side and the Dart side. It passes objects as they are, without a codec.
package io.flutter.plugin.common

interface BinaryMessenger {
    fun interface BinaryMessageHandler {
        fun onMessage(message: Any?, reply: BinaryReply)
    }

    fun interface BinaryReply {
        fun reply(reply: Any?)
    }

    /** Delivers [message] to the handler the other side set for [channel]; no handler replies null. */
    fun send(channel: String, message: Any?, callback: BinaryReply? = null)

    fun setMessageHandler(channel: String, handler: BinaryMessageHandler?)
}
