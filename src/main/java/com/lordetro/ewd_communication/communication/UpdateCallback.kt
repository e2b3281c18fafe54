/*
 * Single-method listener taking an optional payload of any type.
 */
package com.lordetro.ewd_communication.communication

interface UpdateCallback {
    fun onUpdate(result: Any? = null)
}
