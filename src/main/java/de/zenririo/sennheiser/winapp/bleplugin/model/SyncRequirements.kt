/*
 * Serializable data class carrying four integer settings, with value equality over every field.
 */
package de.zenririo.sennheiser.winapp.bleplugin.model

import kotlinx.serialization.Serializable

@Serializable
data class SyncRequirements(
    val frequency: Int,
    val transmissionPower: Int,
    val spectrumEfficiencyMode: Int,
    val mainlinkEncryptionEnabled: Int,
)
