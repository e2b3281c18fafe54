/*
 * Holds five scan parameters as immutable values; the annotation makes kotlinx.serialization
 * generate its serializer.
 */
package com.lordetro.ewd_communication.model

import kotlinx.serialization.Serializable

@Serializable
data class FrequencyScanRequirements(
    val startFrequency: Int,
    val stepWidth: Int,
    val numberOfSteps: Int,
    val ignoredFrequencies: List<Int>,
    val numberOfFrequenciesToFind: Int
)
