package com.lordetro.ewd_communication.communication

/**
 * Object containing constants for accessing the logging protocol.
 */
object LoggingProtokollAccess {

    /**
     *  Opcode for reading entries from the Log.
     */
    const val OP_CODE_READ_LOGS = 0x01

    /**
     * Opcode for reading the sync ticks.
     */
    const val OP_CODE_READ_CURRENT_TICK = 0x04

    /**
     * Response code signalling success.
     */
    const val SUCCESS = 0x7FFFFFF

    /**
     * Opcodes for the responses.
     */
    const val OP_CODE_RETURN = 0x1000
}
