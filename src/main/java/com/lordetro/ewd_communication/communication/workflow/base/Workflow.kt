package com.lordetro.ewd_communication.communication.workflow.base

import com.lordetro.ewd_communication.communication.StatusCode
import com.lordetro.ewd_communication.communication.checker.BaseChecker
import com.lordetro.ewd_communication.model.InformationContainer

import java.util.ArrayList

/**
 * [Workflow] can be used to structure complex [Step]s combined to a step chain.
 */

interface Workflow : Step {

    /**
     * Parent workflow that owns this one; null marks a root with no parent to hand results or
     * control back to.
     */
    val motherWorkflow: Workflow?

    /**
     * data will be checked in checker and then added to the result list in [addResult] for the parent step.
     * Parent Step will use [checker] to check the added result
     */
    var checker: BaseChecker?

    /**
     * [Workflow] resource for the results which get added with [addResult]
     */
    val results: ArrayList<InformationContainer>

    /**
     * Child steps in the order they were added; the step classes here append to it during
     * construction, so order of adding is order of running.
     */
    val workflowStepList: List<Workflow>

    /**
     * [Supervisor] need to setup a workflow by adding needed flows
     *
     * @param data
     */
    fun onActive(data: InformationContainer = InformationContainer(StatusCode.SUCCESS))

    /**
     * [Supervisor] execute the workflow after setup and by active from parent
     *
     * @param data
     */
    fun onExecute(data: InformationContainer = InformationContainer(StatusCode.SUCCESS))

    /**
     * [Supervisor] has to enable execute on a workflow and execute on onActive.
     * After the workflow disable execute
     *
     * @param data
     */
    fun onFinish(data: InformationContainer = InformationContainer(StatusCode.SUCCESS))

    /**
     * [Supervisor] need to ping the correct resource when notification received
     */
    fun ping(data: InformationContainer = InformationContainer(StatusCode.SUCCESS))

    /**
     * data will be checked in checker and then added to the result list for the parent step.
     * Parent Step will use [checker] to check the added result (resource notification).
     *
     */
    fun addResult(data: InformationContainer)

    /**
     * Empties the collected results so a rerun of the workflow does not see results from an
     * earlier pass.
     */
    fun clearResults()
}
