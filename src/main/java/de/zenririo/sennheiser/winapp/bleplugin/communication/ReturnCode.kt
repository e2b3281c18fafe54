/*
 * Lists five named outcomes, such as lost connection or rejected pairing.
 */
package de.zenririo.sennheiser.winapp.bleplugin.communication

enum class ReturnCode {
    CONNECTION_LOST,
    PAIRING_REJECTED,
    FINISHED,
    DEVICE_NOT_AVAILABLE,
    DEVICE_ALREADY_BONDED
}
