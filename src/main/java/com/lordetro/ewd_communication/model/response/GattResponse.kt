package com.lordetro.ewd_communication.model.response

/**
 * A value received on a characteristic; characteristic is the UUID string the checker was given.
 */
data class GattResponse(val characteristic: String, val value: Any?)
