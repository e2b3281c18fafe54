/*
 * Pairs a StatusCode, which defaults to SUCCESS, with an optional untyped payload.
 */
package com.lordetro.ewd_communication.model

import com.lordetro.ewd_communication.communication.StatusCode

data class InformationContainer(
    val statusCode : StatusCode = StatusCode.SUCCESS,
    val data : Any? = null
)
