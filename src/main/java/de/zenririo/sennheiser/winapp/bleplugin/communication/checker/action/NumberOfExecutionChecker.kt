/*
 * Compares an execution count carried as a NumberOfExecutionResult against the border given at
 * construction. check records the input, writes the count into resultData and sets
 * checkedResponse, tagging both with NUMBER_OF_EXECUTIONS_EXCEEDED once the count passes the
 * border.
 */
package de.zenririo.sennheiser.winapp.bleplugin.communication.checker.action

import de.zenririo.sennheiser.winapp.bleplugin.communication.StatusCode
import de.zenririo.sennheiser.winapp.bleplugin.communication.checker.BaseChecker
import de.zenririo.sennheiser.winapp.bleplugin.communication.result.NumberOfExecutionResult
import de.zenririo.sennheiser.winapp.bleplugin.model.InformationContainer

class NumberOfExecutionChecker(private val border: Int) : BaseChecker() {

    override fun check(data: InformationContainer?): NumberOfExecutionChecker {
        super.check(data)
        val numberOfExecutionResult = data?.data

        // The border is inclusive: with border 3 a count of 3 passes untagged and 4 is exceeded.
        // Any other payload, including null, gives false and leaves resultData at its previous
        // value.
        val result = if (numberOfExecutionResult is NumberOfExecutionResult) {
            // Either way the count goes to resultData and checkedResponse holds true; an exceeded
            // count also carries NUMBER_OF_EXECUTIONS_EXCEEDED.
            if (numberOfExecutionResult.timesOfExecution <= border) {
                resultData = InformationContainer(data = numberOfExecutionResult.timesOfExecution)
                InformationContainer(data = true)
            } else {
                resultData = InformationContainer(statusCode = StatusCode.NUMBER_OF_EXECUTIONS_EXCEEDED, data =  numberOfExecutionResult.timesOfExecution)
                InformationContainer(statusCode = StatusCode.NUMBER_OF_EXECUTIONS_EXCEEDED, data = true)
            }
        } else { InformationContainer(data = false) }
        checkedResponse = result
        return this
    }
}
