/*
 * Accepts any ServicesDiscoveredResult, setting both resultData and checkedResponse to true; other
 * payloads give false.
 */
package de.zenririo.sennheiser.winapp.bleplugin.communication.checker.result

import de.zenririo.sennheiser.winapp.bleplugin.communication.checker.BaseChecker
import de.zenririo.sennheiser.winapp.bleplugin.communication.result.ServicesDiscoveredResult
import de.zenririo.sennheiser.winapp.bleplugin.model.InformationContainer

class ServicesDiscoveredResultChecker : BaseChecker() {

    override fun check(data: InformationContainer?): ServicesDiscoveredResultChecker {
        super.check(data)
        // Nothing inside the payload is inspected; only its type decides, and null input gives
        // false.
        val result = if (data?.data is ServicesDiscoveredResult) {
            resultData = InformationContainer(data =  true)
            InformationContainer(data =  true)
        } else {
            InformationContainer(data = false)
        }
        checkedResponse = result
        return this
    }
}
