/*
 * Accepts only a TimeoutResult payload: check sets checkedResponse to true for it and false for
 * anything else, leaving resultData untouched.
 */
package de.zenririo.sennheiser.winapp.bleplugin.communication.checker.action

import de.zenririo.sennheiser.winapp.bleplugin.communication.checker.BaseChecker
import de.zenririo.sennheiser.winapp.bleplugin.communication.result.TimeoutResult
import de.zenririo.sennheiser.winapp.bleplugin.model.InformationContainer

class TimeoutChecker : BaseChecker() {

    override fun check(data: InformationContainer?): TimeoutChecker {
        super.check(data)
        // A null container or null payload fails the is test and yields false.
        checkedResponse = if (data?.data is TimeoutResult) {
            InformationContainer(data = true)
        } else {
            InformationContainer(data = false)
        }
        return this
    }
}
