/*
 * Holds one message string, which defaults to a fixed greeting.
 */
package de.zenririo.sennheiser.winapp.bleplugin

data class TestResponse(
    val msg: String = "hello win android"
)
