package com.lordetro.ewd_communication.communication.workflow.base

/**
 * BaseWorkflow starts every step INACTIVE and applies FINISHED only once.
 */
enum class StepState {

    /**
     * Set the state to ACTIVE to let the protocol know when the current action has been begun
     */
    ACTIVE,

    /**
     * INACTIVE is used as a default value
     */
    INACTIVE,

    /**
     * Set the state to FINISHED to let the protocol handle to the next step
     */
    FINISHED
}
