/*
 * Contract for a node in the workflow tree: a parent, which may be null here, its child steps,
 * collected results and an optional checker. ping, onActive, onExecute and onFinish default to a
 * fresh container with StatusCode.SUCCESS, so calling them without arguments counts as success.
 */
package de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base

import de.zenririo.sennheiser.winapp.bleplugin.communication.StatusCode
import de.zenririo.sennheiser.winapp.bleplugin.communication.checker.BaseChecker
import de.zenririo.sennheiser.winapp.bleplugin.model.InformationContainer

interface Workflow : Step {
    val motherWorkflow: Workflow?
    val workflowStepList: List<Workflow>
    val results: ArrayList<InformationContainer>
    var checker: BaseChecker?

    fun addResult(data: InformationContainer)
    fun clearResults()

    fun ping(data: InformationContainer = InformationContainer(statusCode = StatusCode.SUCCESS))

    fun onActive(data: InformationContainer = InformationContainer(statusCode = StatusCode.SUCCESS))
    fun onExecute(data: InformationContainer = InformationContainer(statusCode = StatusCode.SUCCESS))
    fun onFinish(data: InformationContainer = InformationContainer(statusCode = StatusCode.SUCCESS))
}
