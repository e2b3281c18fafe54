/*
 * Enumerates six outcome codes; entries carry nothing beyond their names and ordinals.
 */
package com.lordetro.ewd_communication.communication

enum class ReturnCode{
    CONNECTION_LOST,
    PAIRING_REJECTED,
    FINISHED,
    DEVICE_NOT_AVAILABLE,
    DEVICE_ALREADY_BONDED,
    UNKNOWNERROR
}
