/*
 * Bundles three integer fields into one kotlinx-serializable log record that is compared by value.
 */
package com.lordetro.ewd_communication.model

import kotlinx.serialization.Serializable

@Serializable
data class SmartReportLogEntry(
    val ticks: Int,
    val event: Int,
    val occurrences: Int
)
