/*
 * Wraps a single integer MTU size value as a comparable data class.
 */
package com.lordetro.ewd_communication.model.response

data class MTUSizeResponse(val value: Int)
