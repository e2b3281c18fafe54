// Stand-in for the Flutter engine (no registry here serves io.flutter): a method call as a
// channel delivers it.
package io.flutter.plugin.common

/**
 * Non-map arguments give null here; Flutter throws.
 */
class MethodCall(@JvmField val method: String, @JvmField val arguments: Any?) {
    @Suppress("UNCHECKED_CAST")
    fun <T> argument(key: String): T? = (arguments as? Map<*, *>)?.get(key) as T?
}
