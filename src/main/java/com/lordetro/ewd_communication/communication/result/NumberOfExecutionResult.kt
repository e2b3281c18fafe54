/*
 * Wraps one integer that counts how many times something has executed.
 */
package com.lordetro.ewd_communication.communication.result

data class NumberOfExecutionResult(val timesOfExecution: Int)
