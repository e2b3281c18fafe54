package de.zenririo.sennheiser.winapp.bleplugin.communication

/**
 * notified when a request of the given [type] has completed
 *
 */
interface CompleteCallback {

    /**
     * Mutable so a caller can set which request this callback answers.
     */
    var type: REQUEST_TYPE

    /**
     * result defaults to null for requests that produce no value.
     */
    fun onComplete(status: Boolean, result: Any? = null)
}
