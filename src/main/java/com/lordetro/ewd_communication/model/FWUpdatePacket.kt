package com.lordetro.ewd_communication.model

/**
 * One write of a firmware block, at most the negotiated MTU less 3 bytes.
 */
class FWUpdatePacket(val data: ByteArray)
