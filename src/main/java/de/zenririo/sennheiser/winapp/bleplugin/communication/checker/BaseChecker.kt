/*
 * Default Checker that only records its input: check stores the container in origData, using an
 * empty container for null, and returns itself.
 */
package de.zenririo.sennheiser.winapp.bleplugin.communication.checker

import de.zenririo.sennheiser.winapp.bleplugin.model.InformationContainer

open class BaseChecker : Checker {

    /**
     * Starts as false, so an instance whose check never matched reports no match.
     */
    override var checkedResponse: InformationContainer = InformationContainer(data = false)
    override var origData: InformationContainer = InformationContainer()
    override var resultData: InformationContainer = InformationContainer()
    override fun check(data: InformationContainer?): Checker {
        origData = data ?: InformationContainer()
        return this
    }
}
