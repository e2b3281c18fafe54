/*
 * Contract for checkers: check inspects a container and fills the three containers, and the shown
 * implementations return themselves so callers can read the results right away.
 */
package com.lordetro.ewd_communication.communication.checker

import com.lordetro.ewd_communication.model.InformationContainer

interface Checker {

    fun check(data: InformationContainer?): Checker
    var checkedResponse: InformationContainer
    var resultData: InformationContainer
    var origData: InformationContainer

}
