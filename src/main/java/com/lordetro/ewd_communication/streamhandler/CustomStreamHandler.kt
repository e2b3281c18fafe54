/*
 * Keeps the current event sink so other code can push events; eventSink is null before onListen
 * and after onCancel.
 */
package com.lordetro.ewd_communication.streamhandler

import io.flutter.plugin.common.EventChannel.EventSink
import io.flutter.plugin.common.EventChannel.StreamHandler

class CustomStreamHandler: StreamHandler {
    var eventSink: EventSink? = null

    override fun onListen(arguments: Any?, sink: EventSink?) {
        eventSink = sink
    }

    override fun onCancel(arguments: Any?) {
        eventSink = null
    }
}
