/*
 * Holds a single count, stored in timesOfExecution.
 */
package de.zenririo.sennheiser.winapp.bleplugin.communication.result

data class NumberOfExecutionResult(
    val timesOfExecution: Int
)
