package com.lordetro.ewd_communication.plugin

import android.app.Activity
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding

/**
 * Holds the activity that the plugin posts its events through; Flutter attaches it after the
 * engine. The last activity is kept while detached.
 */
abstract class ActivityAwareImpl : ActivityAware {
    /**
     * Reading it before onAttachedToActivity throws UninitializedPropertyAccessException.
     */
    protected lateinit var activity: Activity

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activity = binding.activity
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        // A configuration change brings a new activity instance, which replaces the old one.
        activity = binding.activity
    }

    override fun onDetachedFromActivityForConfigChanges() {}

    override fun onDetachedFromActivity() {}
}
