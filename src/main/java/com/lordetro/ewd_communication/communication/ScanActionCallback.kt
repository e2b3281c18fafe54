package com.lordetro.ewd_communication.communication

/**
 * Interface for callbacks associated with a [ScanAction].
 */
interface ScanActionCallback: CompleteCallback
