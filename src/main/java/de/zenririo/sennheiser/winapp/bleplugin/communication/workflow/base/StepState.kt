/*
 * Lifecycle states of a step; BaseWorkflow forwards pings only in the ACTIVE state.
 */
package de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base

enum class StepState {
    ACTIVE,
    INACTIVE,
    FINISHED
}
