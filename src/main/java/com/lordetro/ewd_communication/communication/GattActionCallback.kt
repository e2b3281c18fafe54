package com.lordetro.ewd_communication.communication

/**
 * A plain interface extending the sealed one, so other modules can implement it through this type.
 */
interface GattActionCallback : CompleteCallback
