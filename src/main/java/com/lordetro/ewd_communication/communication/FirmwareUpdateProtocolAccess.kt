/*
 * Collects the firmware-update opcodes, control statuses and data statuses as constants. The data
 * statuses are Shorts with the distinct power-of-two values 1, 2, 4 and 8, so ORed combinations
 * stay distinguishable.
 */
package com.lordetro.ewd_communication.communication

object FirmwareUpdateProtocolAccess {
    const val DFU_OPCODE_INVALID = 0
    const val DFU_OPCODE_START_UPDATE = 1
    const val DFU_OPCODE_TRANSFER_BLOCK = 2
    const val DFU_OPCODE_END_UPDATE = 3
    const val DFU_OPCODE_RETURN = 0x1000

    const val DFU_CONTROL_STATUS_INVALID = 0
    const val DFU_CONTROL_STATUS_SUCCESS = 1
    const val DFU_CONTROL_STATUS_FAILURE = 2

    const val DATA_STATUS_ACK: Short = 0x1
    const val DATA_STATUS_NACK: Short = 0x2
    const val DATA_STATUS_UPDATE_SUCCESSFUL: Short = 0x4
    const val DATA_STATUS_UPDATE_FAILED: Short = 0x8
}
