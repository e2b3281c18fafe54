/*
 * Compares an execution count against the border given at construction. A count at or below border
 * is accepted plainly and carries the count in resultData. A larger count carries
 * NUMBER_OF_EXECUTIONS_EXCEEDED in both containers. Any other payload, including null, is
 * rejected.
 */
package com.lordetro.ewd_communication.communication.checker.action

import com.lordetro.ewd_communication.communication.StatusCode
import com.lordetro.ewd_communication.communication.checker.BaseChecker
import com.lordetro.ewd_communication.communication.result.NumberOfExecutionResult
import com.lordetro.ewd_communication.model.InformationContainer

class NumberOfExecutionChecker(private val border: Int) : BaseChecker() {

    override fun check(data: InformationContainer?): NumberOfExecutionChecker {
        super.check(data)
        if (data?.data is NumberOfExecutionResult) {
            // The border is inclusive: with border 3, counts 1 through 3 pass and 4 is reported as
            // exceeded.
            if (data.data.timesOfExecution <= border) {
                resultData = InformationContainer(data =
                        data.data.timesOfExecution)
                checkedResponse = InformationContainer(data = true)
            } else {
                resultData = InformationContainer(StatusCode.NUMBER_OF_EXECUTIONS_EXCEEDED,
                        data.data.timesOfExecution)
                checkedResponse = InformationContainer(StatusCode.NUMBER_OF_EXECUTIONS_EXCEEDED, true)
            }
        } else {
            checkedResponse = InformationContainer(data = false)
        }
        return this
    }

}
