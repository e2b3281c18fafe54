/*
 * Holds a frequency scan result as a count plus two kotlinx-serializable arrays of nullable
 * integers.
 */
package de.zenririo.sennheiser.winapp.bleplugin.model

import kotlinx.serialization.Serializable

@Serializable
data class FrequencyScanResponse(
    val numberOfFrequenciesFound: Int,
    val foundFrequencies: Array<Int?>,
    val frequenciesAGC: Array<Int?>,
)
