/*
 * Serializable scan result: a count of found frequencies plus frequency and AGC arrays whose
 * entries may be null.
 */
package com.lordetro.ewd_communication.model

import kotlinx.serialization.Serializable

@Serializable
data class FrequencyScanResponse(val numberOfFrequenciesFound: Int,
                                 val foundFrequencies: Array<Int?>,
                                 val frequenciesAGC: Array<Int?>)
