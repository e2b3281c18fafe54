/*
 * Accepts only a TimeoutResult payload by setting checkedResponse to true; anything else,
 * including null, is reported false, and resultData is never written.
 */
package com.lordetro.ewd_communication.communication.checker.action

import com.lordetro.ewd_communication.communication.checker.BaseChecker
import com.lordetro.ewd_communication.communication.result.TimeoutResult
import com.lordetro.ewd_communication.model.InformationContainer

class TimeoutChecker : BaseChecker() {

    override fun check(data: InformationContainer?): TimeoutChecker {
        super.check(data)
        if (data?.data is TimeoutResult) {
            // No status code is attached, so the caller sees only a plain true.
            checkedResponse = InformationContainer(data = true)
        } else {
            checkedResponse = InformationContainer(data = false)
        }
        return this
    }

}
