/*
 * Data for a GATT response: characteristic, value, response type and whether the written value is
 * returned.
 */
package de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base

import de.zenririo.sennheiser.winapp.bleplugin.communication.REQUEST_TYPE

interface WriteGattResponse {
    val characteristic: String
    val value: Any?
    val typeOfResponse: REQUEST_TYPE
    val returnWrittenValue: Boolean
}
