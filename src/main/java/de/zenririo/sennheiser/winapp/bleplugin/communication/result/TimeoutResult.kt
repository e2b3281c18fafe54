/*
 * Wraps a single StatusCode; equality and toString come from the data class.
 */
package de.zenririo.sennheiser.winapp.bleplugin.communication.result

import de.zenririo.sennheiser.winapp.bleplugin.communication.StatusCode

data class TimeoutResult(val status: StatusCode)
