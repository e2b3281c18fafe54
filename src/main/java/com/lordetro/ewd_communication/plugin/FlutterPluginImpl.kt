/*
 * Bridges Dart calls to a subclass: on engine attach it opens the "ewd_communication" method
 * channel, registers itself as handler, stores the application context, then calls onInit. Calls
 * other than "getPlatformVersion" go to onCall, and subclasses answer through provideResult, which
 * wraps each reply in a map with "success" and "methodResult" keys, or through provideError.
 */
package com.lordetro.ewd_communication.plugin

import android.content.ContentValues.TAG
import android.content.Context
import android.os.Build
import android.util.Log
import com.lordetro.ewd_communication.communication.RecordControlResponseCode
import com.lordetro.ewd_communication.communication.ReturnCode
import com.lordetro.ewd_communication.communication.StatusCode
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

abstract class FlutterPluginImpl : ActivityAwareImpl(), FlutterPlugin, MethodCallHandler {
    protected lateinit var channel: MethodChannel
    protected lateinit var context: Context
    protected lateinit var binding: FlutterPlugin.FlutterPluginBinding

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        binding = flutterPluginBinding
        channel = MethodChannel(
            binding.binaryMessenger,
            "ewd_communication"
        )
        channel.setMethodCallHandler(this)

        context = binding.applicationContext
        // onInit runs last so that a subclass can already use channel, context and binding, which
        // are lateinit and only set just above.
        onInit()
    }


    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Unregistering stops further calls from Dart reaching this handler; the stored fields
        // keep their values.
        channel.setMethodCallHandler(null)
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        Log.e(TAG, call.method)
        if (call.method == "getPlatformVersion") {
            provideResult(result = result, success = true, value = "Android ${Build.VERSION.RELEASE}")
        } else {
            onCall(call, result)
        }
    }

    /**
     * ReturnCode is sent as its ordinal, StatusCode as its name, RecordControlResponseCode through
     * toDartString, and anything else as it is; e.g. provideResult(result, true) sends {success:
     * true, methodResult: null}.
     */
    fun provideResult(result: Result, success: Boolean, value: Any? = null) {
        if(value is ReturnCode)
            result.success(mapOf("success" to success, "methodResult" to value.ordinal))
        else if (value is StatusCode)
            result.success(mapOf("success" to success, "methodResult" to value.name))
        else if(value is RecordControlResponseCode)
            result.success(mapOf("success" to success, "methodResult" to RecordControlResponseCode.toDartString(value)))
        else
            result.success(mapOf("success" to success, "methodResult" to value))
    }

    fun provideError(result: Result, code: String = "UNKNOWN", message: String = "UNKNOWN", details: String) {
        result.error(code, message, details)
    }

    abstract fun onCall(call: MethodCall, result: Result)
    abstract fun onInit()
}
