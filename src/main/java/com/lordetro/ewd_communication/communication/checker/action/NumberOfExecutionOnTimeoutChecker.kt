/*
 * Combines two checks by giving the input to a fresh NumberOfExecutionChecker or TimeoutChecker,
 * chosen by payload type. It then copies that delegate's three containers onto itself, so callers
 * see exactly what the delegate decided.
 */
package com.lordetro.ewd_communication.communication.checker.action

import com.lordetro.ewd_communication.communication.checker.BaseChecker
import com.lordetro.ewd_communication.communication.result.NumberOfExecutionResult
import com.lordetro.ewd_communication.communication.result.TimeoutResult
import com.lordetro.ewd_communication.model.InformationContainer

class NumberOfExecutionOnTimeoutChecker(private val border: Int) : BaseChecker() {

    override fun check(data: InformationContainer?): NumberOfExecutionOnTimeoutChecker {
        super.check(data)
        if (data?.data is NumberOfExecutionResult) {
            val checker = NumberOfExecutionChecker(border)
            checker.check(data)
            checkedResponse = checker.checkedResponse
            resultData = checker.resultData
            origData = checker.origData
        } else if (data?.data is TimeoutResult) {
            val checker = TimeoutChecker()
            checker.check(data)
            checkedResponse = checker.checkedResponse
            resultData = checker.resultData
            origData = checker.origData
        }
        // For any other payload no branch runs, so checkedResponse and resultData keep their
        // previous values; on a new instance that is the false default and an empty container.
        return this
    }

}
