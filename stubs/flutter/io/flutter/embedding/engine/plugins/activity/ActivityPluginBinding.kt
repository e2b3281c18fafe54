// Stand-in for the Flutter engine (no registry here serves io.flutter).
package io.flutter.embedding.engine.plugins.activity

import android.app.Activity

interface ActivityPluginBinding {
    val activity: Activity
}
