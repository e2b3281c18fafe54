/*
 * Holds one message string, which defaults to a fixed greeting when omitted.
 */
package com.lordetro.ewd_communication

data class TestResponse(
    val msg: String="hello win android"
)
