/*
 * Holds the numeric codes of the firmware update protocol: control status values, operation codes
 * and data status values. The four data status values are typed Short, and each one is a distinct
 * single bit.
 */
package de.zenririo.sennheiser.winapp.bleplugin.communication

/**
 * FirmwareUpdate protocol specification
 *
 * Specifies the values of the FirmwareUpdate protocol
 *
 */

object FirmwareUpdateProtocolAccess {

    /**
     * The control status values are plain Int constants, unlike the Short data status values
     * below.
     */
    const val DFU_CONTROL_STATUS_INVALID = 0x00
    const val DFU_CONTROL_STATUS_SUCCESS = 0x01
    const val DFU_CONTROL_STATUS_FAILURE = 0x02

    // OP codes
    const val DFU_OPCODE_INVALID = 0x0000
    const val DFU_OPCODE_START_UPDATE = 0x0001
    const val DFU_OPCODE_TRANSFER_BLOCK = 0x0002
    const val DFU_OPCODE_END_UPDATE = 0x0003
    const val DFU_OPCODE_RETURN = 0x1000

    // data status
    const val DATA_STATUS_ACK : Short = 0x0001
    const val DATA_STATUS_NACK : Short = 0x0002
    const val DATA_STATUS_UPDATE_SUCCESSFUL : Short = 0x0004
    const val DATA_STATUS_UPDATE_FAILED : Short = 0x0008

}
