/*
 * Carries four integer settings as one kotlinx-serializable value, with the encryption flag typed
 * as Int rather than Boolean.
 */
package com.lordetro.ewd_communication.model

import kotlinx.serialization.Serializable

@Serializable
data class SyncRequirements(
    val frequency: Int,
    val transmissionPower: Int,
    val linkDensity: Int,
    val mainlinkEncryptionEnabled: Int
)
