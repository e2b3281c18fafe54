/*
 * Holds a fixed set of integer-valued sync settings that kotlinx.serialization can encode and
 * decode as one object.
 */
package com.lordetro.ewd_communication.model

import kotlinx.serialization.Serializable

/**
 * No property has a default value, so decoding fails unless every field is present.
 */
@Serializable
data class SyncRequirementsPlus(
    val frequency: Int,
    val transmissionPower: Int,
    val linkDensity: Int,

    val mainlinkEncryptionEnabled: Int,
    val trim: Int,
    val lowCut: Int,
    val transmitterLED: Int,
    val txMuteConfig: Int,
    val matMuteConfig: Int,
    val cableEmulation: Int,
    val autoLockConfig: Int,

    val txName1: Int,
    val txName2: Int,
)
