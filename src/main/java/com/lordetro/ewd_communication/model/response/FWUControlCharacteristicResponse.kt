package com.lordetro.ewd_communication.model.response

/**
 * The DFU control characteristic's answer: opCode (0x1000 for a response), the opcode it answers,
 * the block sequence number and the data status.
 */
data class FWUControlCharacteristicResponse(
    val opCode: Int,
    val requestedOpCode: Int,
    val sequenceNumber: Short,
    val status: Short
)
