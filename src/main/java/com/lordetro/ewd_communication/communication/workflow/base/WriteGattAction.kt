package com.lordetro.ewd_communication.communication.workflow.base

import com.lordetro.ewd_communication.communication.REQUEST_TYPE

/**
 * Action can be connected to flows which have to wait unit a [Checker] / [Evaluator] had received the expected response
 */
interface WriteGattAction {
    /**
     * Identifier of the GATT characteristic to write to.
     */
    val characteristic: String
    /**
     * Payload to write; nullable, so a write may carry no value.
     */
    val value: Any?
    val typeOfWriteValue: REQUEST_TYPE
    /**
     * Whether this write expects a response from the device before the flow moves on.
     */
    val response: Boolean
}
