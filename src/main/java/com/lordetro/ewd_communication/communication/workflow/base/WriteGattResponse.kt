package com.lordetro.ewd_communication.communication.workflow.base

import com.lordetro.ewd_communication.communication.REQUEST_TYPE

/**
 * Response can be added to a [Step] which need to execute a Check Evaluate Process
 *
 * [Supervisor]
 * [Step]
 * [Workflow]
 */
interface WriteGattResponse {
    /**
     * Characteristic the expected response must arrive on.
     */
    val characteristic: String
    val value: Any?
    val typeOfResponse: REQUEST_TYPE
    /**
     * When true, the value that was written is handed back as the result.
     */
    val returnWrittenValue: Boolean
}
