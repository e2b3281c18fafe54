/*
 * Serializable list of SmartReportLogEntry items, sent together with a currentTick integer.
 */
package com.lordetro.ewd_communication.model

import kotlinx.serialization.Serializable

@Serializable
data class SmartReportLogDataResponse(
    val logEntryList: List<SmartReportLogEntry>,
    val currentTick: Int
)
