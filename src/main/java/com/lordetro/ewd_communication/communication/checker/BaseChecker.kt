/*
 * Default checker that only stores its input and leaves checkedResponse false, meaning the data
 * was not accepted; subclasses call this first, then overwrite the containers.
 */
package com.lordetro.ewd_communication.communication.checker

import com.lordetro.ewd_communication.model.InformationContainer

open class BaseChecker: Checker {

    override var checkedResponse: InformationContainer = InformationContainer(data = false)
    override var origData: InformationContainer = InformationContainer()
    override var resultData: InformationContainer = InformationContainer()

    override fun check(data: InformationContainer?): Checker {
        // A null input is stored as an empty container, so origData is never null.
        this.origData = data ?: InformationContainer()
        return this
    }

}
