/*
 * Data for a GATT write: characteristic, value, request type and a response flag.
 */
package de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base

import de.zenririo.sennheiser.winapp.bleplugin.communication.REQUEST_TYPE

interface WriteGattAction {
    val characteristic: String
    val value: Any?
    val typeOfWriteValue: REQUEST_TYPE
    val response: Boolean
}
