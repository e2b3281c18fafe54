/*
 * Collects the frequency-scan opcodes 1 through 8, a return marker, the response codes and a
 * success value as constants. Every response code is negative while SUCCESS is positive, so a sign
 * check separates failures from success.
 */
package com.lordetro.ewd_communication.communication

object FrequencyScanProtocolAccess {

    const val OP_CODE_CONFIG                 = 1
    const val OP_CODE_IGNORE_FREQUENCIES     = 2
    const val OP_CODE_NUMBER_OF_FREQUENCIES  = 3
    const val OP_CODE_START_SCAN             = 4
    const val OP_CODE_STOP_SCAN              = 5
    const val OP_CODE_FREQUENCIES_FOUND      = 6
    const val OP_CODE_FREQUENCIES            = 7
    const val OP_CODE_AGC_VALUES             = 8
    const val OP_CODE_RETURN                 = 0x1000

    const val RESPONSE_NOT_SUPPORTED = -1
    const val RESPONSE_INVALID_DATA  = -2
    const val RESPONSE_SCAN_STILL_RUNNING = -3

    const val SUCCESS = 0x7FFFFFF

}
