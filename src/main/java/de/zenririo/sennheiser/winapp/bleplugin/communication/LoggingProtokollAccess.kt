/*
 * Groups op codes and a success value used for reading logs and ticks.
 */
package de.zenririo.sennheiser.winapp.bleplugin.communication

object LoggingProtokollAccess {
    const val SUCCESS = 0x7FFFFFF
    const val OP_CODE_RETURN = 0x1000
    const val OP_CODE_READ_LOGS = 0x1
    const val OP_CODE_READ_CURRENT_TICK = 0x4
}
