/*
 * Holds the numeric codes of the frequency scan protocol: opcodes 0x01 to 0x08 plus a return
 * opcode, three negative error responses and a success value.
 */
package de.zenririo.sennheiser.winapp.bleplugin.communication

/**
 * FrequencyScanProtocol specification
 *
 * specifies the values of the FrequencyScanProtocol
 *
 */


object FrequencyScanProtocolAccess {

    // OP codes
    const val OP_CODE_CONFIG = 0x01
    const val OP_CODE_IGNORE_FREQUENCIES = 0x02
    const val OP_CODE_NUMBER_OF_FREQUENCIES =0x03
    const val OP_CODE_START_SCAN = 0x04
    const val OP_CODE_STOP_SCAN = 0x05
    const val OP_CODE_FREQUENCIES_FOUND = 0x06
    const val OP_CODE_FREQUENCIES = 0x07
    const val OP_CODE_AGC_VALUES = 0x08
    const val OP_CODE_RETURN = 0x1000

    /**
     * All error responses are negative, so none of them can equal the positive SUCCESS value.
     */
    const val RESPONSE_NOT_SUPPORTED = -1
    const val RESPONSE_INVALID_DATA = -2
    const val RESPONSE_SCAN_STILL_RUNNING = -3
    const val SUCCESS = 0x07ffffff


}
