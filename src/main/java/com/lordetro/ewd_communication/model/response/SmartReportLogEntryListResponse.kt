/*
 * Wraps a list of SmartReportLogEntry items as one comparable response value.
 */
package com.lordetro.ewd_communication.model.response

import com.lordetro.ewd_communication.model.SmartReportLogEntry

data class SmartReportLogEntryListResponse(val list: List<SmartReportLogEntry>)
