/*
 * Counts how many times a step is activated and, on each activation, asks its checker whether that
 * count trips the limit. A tripped check with a non-SUCCESS status is logged and reported to
 * Supervisor as a workflow error. Activation always passes the original data on to the mother
 * workflow afterwards, and executing the step marks it FINISHED.
 */
package com.lordetro.ewd_communication.communication.workflow.base

import com.lordetro.ewd_communication.LogHelper.errorWorkflowMessage
import com.lordetro.ewd_communication.LogHelper.logWorkflowMessage
import com.lordetro.ewd_communication.communication.StatusCode
import com.lordetro.ewd_communication.communication.checker.BaseChecker
import com.lordetro.ewd_communication.communication.checker.action.NumberOfExecutionChecker
import com.lordetro.ewd_communication.communication.checker.action.NumberOfExecutionOnTimeoutChecker
import com.lordetro.ewd_communication.communication.result.NumberOfExecutionResult
import com.lordetro.ewd_communication.communication.workflow.Supervisor
import com.lordetro.ewd_communication.model.InformationContainer

abstract class ActionWorkflow(
    override val motherWorkflow: Workflow, numberOfExecutionLimit: Int = 30,
    executionChecker: BaseChecker = NumberOfExecutionChecker(numberOfExecutionLimit),
) : BaseWorkflow(motherWorkflow) {

    init {
        // Replaces BaseWorkflow's null checker. A subclass that sets checker in its own init runs
        // after this and overwrites it.
        checker = executionChecker
    }

    internal var timesOfExecution: Int = 0

    override fun onActive(data: InformationContainer) {
        timesOfExecution++
        super.onActive(data)
        // Counting checkers receive only the current count: the third activation checks
        // NumberOfExecutionResult(3). Any other checker sees the incoming data unchanged.
        val newData = when (checker) {
            is NumberOfExecutionChecker -> InformationContainer(
                data = NumberOfExecutionResult(
                    timesOfExecution
                )
            )
            is NumberOfExecutionOnTimeoutChecker -> InformationContainer(
                data = NumberOfExecutionResult(
                    timesOfExecution
                )
            )
            else -> data
        }
        val check = checker?.check(newData)
        // Only a response whose data is true counts as tripped. Of those, a SUCCESS status is only
        // logged, and any other status escalates to Supervisor.
        if (check?.checkedResponse?.data == true) {
            when (check.checkedResponse.statusCode) {
                StatusCode.SUCCESS -> logWorkflowMessage(
                    "${check.resultData.statusCode} - ${check.resultData}"
                )
                else -> {
                    errorWorkflowMessage("${check.resultData} - ${check.checkedResponse}")
                    Supervisor.ping(
                        InformationContainer(StatusCode.WORKFLOW_ERROR, check.checkedResponse.data)
                    )
                }
            }
        }
        // Pass on the original data to the mother workflow
        motherWorkflow.ping(data)
    }

    override fun onExecute(data: InformationContainer) {
        super.onExecute(data)
        setState(StepState.FINISHED, data)
    }
}
