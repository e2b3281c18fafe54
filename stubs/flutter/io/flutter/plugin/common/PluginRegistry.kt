// Stand-in for the Flutter engine (no registry here serves io.flutter): the legacy registrar.
package io.flutter.plugin.common

interface PluginRegistry {
    interface Registrar {
        fun messenger(): BinaryMessenger
    }
}
