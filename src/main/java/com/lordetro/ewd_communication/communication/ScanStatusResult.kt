/*
 * Scan outcome action, defaulting to success with no error message.
 */
package com.lordetro.ewd_communication.communication

data class ScanStatusResult(
    val success: Boolean = true,
    val error: String? = null,
) : Action()
