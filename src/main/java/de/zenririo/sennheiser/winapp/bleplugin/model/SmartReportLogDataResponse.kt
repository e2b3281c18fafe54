/*
 * Serializable holder pairing a list of log entries with a single current tick value.
 */
package de.zenririo.sennheiser.winapp.bleplugin.model

import kotlinx.serialization.Serializable

@Serializable
data class SmartReportLogDataResponse(val logEntryList: List<SmartReportLogEntry>, val currentTick: Int)
