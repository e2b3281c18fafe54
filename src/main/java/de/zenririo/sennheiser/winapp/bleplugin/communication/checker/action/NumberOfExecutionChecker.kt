package de.zenririo.sennheiser.winapp.bleplugin.communication.checker.action

import de.zenririo.sennheiser.winapp.bleplugin.communication.StatusCode
import de.zenririo.sennheiser.winapp.bleplugin.communication.checker.BaseChecker
import de.zenririo.sennheiser.winapp.bleplugin.communication.result.NumberOfExecutionResult
import de.zenririo.sennheiser.winapp.bleplugin.model.InformationContainer

/**
 * A count up to and including border passes: with border 3, a count of 3 passes and a count of 4
 * gives NUMBER_OF_EXECUTIONS_EXCEEDED.
 */
class NumberOfExecutionChecker(private val border: Int) : BaseChecker() {

    override fun check(data: InformationContainer?): NumberOfExecutionChecker {
        super.check(data)
        val numberOfExecutionResult = data?.data

        val result = if (numberOfExecutionResult is NumberOfExecutionResult) {
            // A pass stores the count in checkedResponse, while an exceeded count stores it in
            // resultData, so callers read it from a different field in each case.
            if (numberOfExecutionResult.timesOfExecution <= border) {
                resultData = InformationContainer(data = true)
                InformationContainer(data = numberOfExecutionResult.timesOfExecution)
            } else {
                resultData = InformationContainer(statusCode = StatusCode.NUMBER_OF_EXECUTIONS_EXCEEDED, data =  numberOfExecutionResult.timesOfExecution)
                InformationContainer(statusCode = StatusCode.NUMBER_OF_EXECUTIONS_EXCEEDED, data = true)
            }
        } else { InformationContainer(data = false) }
        checkedResponse = result
        return this
    }
}
