/*
 * Status event that completes a pending scan callback; the defaults mean success with no error.
 */
package de.zenririo.sennheiser.winapp.bleplugin.communication

data class ScanStatusResult (
        val success: Boolean = true,
        val error: String? = null) : Action()
