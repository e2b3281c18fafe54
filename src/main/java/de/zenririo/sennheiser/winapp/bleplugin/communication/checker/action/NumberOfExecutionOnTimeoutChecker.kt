/*
 * Dispatches on the payload type to a fresh NumberOfExecutionChecker or TimeoutChecker, then
 * copies that delegate's checkedResponse and origData onto this instance.
 */
package de.zenririo.sennheiser.winapp.bleplugin.communication.checker.action

import de.zenririo.sennheiser.winapp.bleplugin.communication.checker.BaseChecker
import de.zenririo.sennheiser.winapp.bleplugin.communication.result.NumberOfExecutionResult
import de.zenririo.sennheiser.winapp.bleplugin.communication.result.TimeoutResult
import de.zenririo.sennheiser.winapp.bleplugin.model.InformationContainer

class NumberOfExecutionOnTimeoutChecker(private val border: Int) : BaseChecker() {

    override fun check(data: InformationContainer?): NumberOfExecutionOnTimeoutChecker {
        super.check(data)
        // This local shadows the inherited resultData property, so the property is never assigned
        // here and a delegate's resultData is not copied over.
        val resultData = data?.data


        if (resultData is NumberOfExecutionResult) {
            val numberOfExecutionChecker = NumberOfExecutionChecker(border).check(data)
            checkedResponse = numberOfExecutionChecker.checkedResponse
            // The delegate's origData equals what super.check already stored, since both wrap the
            // same input container.
            origData = numberOfExecutionChecker.origData
        } else if (resultData is TimeoutResult) {
            val timeoutChecker = TimeoutChecker().check(data)
            checkedResponse = timeoutChecker.checkedResponse
            origData = timeoutChecker.origData
        }
        // For any other payload checkedResponse keeps whatever this instance held before.

        return this
    }
}
