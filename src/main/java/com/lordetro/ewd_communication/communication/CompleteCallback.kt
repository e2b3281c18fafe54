/*
 * Declares a sealed completion callback tagged with a request type, reporting a status and an
 * optional result.
 */
package com.lordetro.ewd_communication.communication

sealed interface CompleteCallback {
    var type: REQUEST_TYPE

    fun onComplete(status: Boolean, result: Any? = null)
}
