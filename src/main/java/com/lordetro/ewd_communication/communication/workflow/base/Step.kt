/*
 * Contract for a workflow step's state, its nesting depth and its state transition.
 */
package com.lordetro.ewd_communication.communication.workflow.base

import com.lordetro.ewd_communication.model.InformationContainer

interface Step {
    var stepState: StepState
    val stepDepth: Int
    fun setState(state: StepState, data: InformationContainer)
}
