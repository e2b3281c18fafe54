/*
 * Carries one scanned Advertisement as an Action subtype.
 */
package com.lordetro.ewd_communication.communication

import com.lordetro.ewd_communication.model.advertisement.Advertisement

data class NewScanResult(val advertisement: Advertisement): Action()
