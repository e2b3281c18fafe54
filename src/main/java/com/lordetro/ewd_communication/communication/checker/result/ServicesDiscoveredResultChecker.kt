/*
 * Accepts any ServicesDiscoveredResult as success without looking at its status or contents,
 * writing true to both resultData and checkedResponse; other payloads are rejected.
 */
package com.lordetro.ewd_communication.communication.checker.result

import com.lordetro.ewd_communication.communication.checker.BaseChecker
import com.lordetro.ewd_communication.communication.result.ServicesDiscoveredResult
import com.lordetro.ewd_communication.model.InformationContainer

class ServicesDiscoveredResultChecker : BaseChecker() {

    override fun check(data: InformationContainer?): ServicesDiscoveredResultChecker {
        super.check(data)
        if (data?.data is ServicesDiscoveredResult) {
            resultData = InformationContainer(data = true)
            checkedResponse = InformationContainer(data = true)
        } else {
            // On rejection, resultData keeps whatever value it already had.
            checkedResponse = InformationContainer(data = false)
        }
        return this
    }

}
