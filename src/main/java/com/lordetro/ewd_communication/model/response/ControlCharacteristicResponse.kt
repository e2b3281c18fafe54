package com.lordetro.ewd_communication.model.response

/**
 * The control characteristic's answer: opCode (0x1000 for a response), the opcode it answers and
 * its response code.
 */
data class ControlCharacteristicResponse(val opCode: Int, val requestedOpCode: Int, val response: Int)
