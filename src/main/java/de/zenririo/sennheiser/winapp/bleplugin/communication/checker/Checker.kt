/*
 * Contract for checkers: check consumes an optional container, fills the three container
 * properties, and returns the checker so they can be read.
 */
package de.zenririo.sennheiser.winapp.bleplugin.communication.checker

import de.zenririo.sennheiser.winapp.bleplugin.model.InformationContainer

interface Checker {
    var checkedResponse: InformationContainer
    var origData: InformationContainer
    var resultData: InformationContainer
    fun check(data: InformationContainer?): Checker
}
