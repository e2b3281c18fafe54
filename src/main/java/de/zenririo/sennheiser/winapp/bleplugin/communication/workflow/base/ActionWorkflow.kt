/*
 * Base class for workflows that run their queued steps and keep a limit on how often they may be
 * activated. Each activation raises a counter and hands a checker either that count or the
 * incoming data. If the checker flags the result, it is logged and any non-success status is
 * reported to the Supervisor as a workflow error. In every case the data is then passed on to the
 * parent workflow.
 */
package de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base

import de.zenririo.sennheiser.winapp.bleplugin.LogHelper
import de.zenririo.sennheiser.winapp.bleplugin.communication.StatusCode
import de.zenririo.sennheiser.winapp.bleplugin.communication.checker.BaseChecker
import de.zenririo.sennheiser.winapp.bleplugin.communication.checker.action.NumberOfExecutionChecker
import de.zenririo.sennheiser.winapp.bleplugin.communication.checker.action.NumberOfExecutionOnTimeoutChecker
import de.zenririo.sennheiser.winapp.bleplugin.communication.result.NumberOfExecutionResult
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.Supervisor
import de.zenririo.sennheiser.winapp.bleplugin.model.InformationContainer

/**
 * The default checker allows 30 executions. Subclasses may replace it with another BaseChecker.
 */
abstract class ActionWorkflow(
    override val motherWorkflow: Workflow,
    numberOfExecutionLimit: Int = 30,
    executionChecker: BaseChecker = NumberOfExecutionChecker(numberOfExecutionLimit)
) : BaseWorkflow(motherWorkflow) {
    internal var timesOfExecution: Int = 0

    init {
        checker = executionChecker
    }

    override fun onActive(data: InformationContainer) {
        // The counter is raised before the checker runs, so the first activation is checked with a
        // count of 1.
        timesOfExecution += 1
        super.onActive(data)

        var responseInformationForChecker = data
        // Both execution-count checkers receive the current count instead of the incoming data.
        // Any other checker sees the data as it came in.
        if (checker is NumberOfExecutionChecker) {
            responseInformationForChecker = InformationContainer(null, NumberOfExecutionResult(timesOfExecution))
        } else if (checker is NumberOfExecutionOnTimeoutChecker) {
            responseInformationForChecker = InformationContainer(null, NumberOfExecutionResult(timesOfExecution))
        }

        val checkedResult = checker?.check(responseInformationForChecker)
        if (checkedResult?.checkedResponse?.data == true) {
            // A flagged SUCCESS is only logged. Any other status also pings the Supervisor with
            // WORKFLOW_ERROR and the checker's response data.
            when (checkedResult.checkedResponse.statusCode) {
                StatusCode.SUCCESS -> {
                    LogHelper.logWorkflowMessage(this, "${checkedResult.resultData.statusCode} - ${checkedResult.resultData}")
                }
                else -> {
                    LogHelper.errorWorkflowMessage(this, "${checkedResult.resultData} - ${checkedResult.checkedResponse}")
                    Supervisor.ping(InformationContainer(StatusCode.WORKFLOW_ERROR, checkedResult.checkedResponse.data))
                }
            }
        }

        // The parent is pinged even after a workflow error has been reported.
        motherWorkflow.ping(data)
    }

    override fun onExecute(data: InformationContainer) {
        super.onExecute(data)
        // An action workflow is finished as soon as it is executed.
        setState(StepState.FINISHED, data)
    }
}
