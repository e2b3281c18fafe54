/*
 * Serializable record of one log entry: a tick value, an integer event code and an occurrence
 * count.
 */
package de.zenririo.sennheiser.winapp.bleplugin.model

import kotlinx.serialization.Serializable

@Serializable
data class SmartReportLogEntry(val ticks: Int, val event: Int, val occurrences: Int)
