package com.lordetro.ewd_communication.communication

/**
 * Interface for callbacks that report the outcome of a scan [Action].
 */
interface ScanActionCallback: CompleteCallback
