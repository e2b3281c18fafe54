/*
 * Wraps a StatusCode, not a raw integer status like the other results do.
 */
package com.lordetro.ewd_communication.communication.result

import com.lordetro.ewd_communication.communication.StatusCode

data class TimeoutResult(val status: StatusCode)
