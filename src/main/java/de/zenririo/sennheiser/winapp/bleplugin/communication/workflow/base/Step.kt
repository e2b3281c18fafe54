/*
 * Exposes a step's lifecycle state, its depth in the workflow tree and the state setter.
 */
package de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base

import de.zenririo.sennheiser.winapp.bleplugin.model.InformationContainer

interface Step {
    var stepState: StepState
    val stepDepth: Int

    fun setState(state: StepState, data: InformationContainer)
}
