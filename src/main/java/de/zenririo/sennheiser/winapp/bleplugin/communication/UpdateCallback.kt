/*
 * Listener that receives an untyped update result, which is null when omitted.
 */
package de.zenririo.sennheiser.winapp.bleplugin.communication

interface UpdateCallback {
    fun onUpdate(result: Any? = null)
}
