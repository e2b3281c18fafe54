/*
 * Reads one characteristic as a sub-workflow with timeout: ActionRead issues the read, and
 * ReceiveRead takes the reply decoded as typeOfResponse. onFinish then copies every collected
 * result to motherWorkflow, which is how parents such as the frequency scan find read values in
 * their own results.
 */
package de.zenririo.sennheiser.winapp.bleplugin.communication.workflow

import de.zenririo.sennheiser.winapp.bleplugin.communication.REQUEST_TYPE
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base.ActionWorkflowWithTimeout
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base.Workflow
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.read.ActionRead
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.read.ReceiveRead
import de.zenririo.sennheiser.winapp.bleplugin.model.InformationContainer

class ReadValueOnConnectedDevice(
    override val motherWorkflow: Workflow,
    val characteristic: String,
    val typeOfResponse: REQUEST_TYPE,
    andReturn: Boolean = true
) : ActionWorkflowWithTimeout(motherWorkflow)
{
    init
    {
        workflowStepList.add(ActionRead(this, characteristic))
        // andReturn defaults to true; every caller shown here passes false and reads the value
        // from its own results instead.
        workflowStepList.add(ReceiveRead(this, characteristic, typeOfResponse, andReturn))
    }

    override fun onFinish(data: InformationContainer)
    {
        // Results are forwarded before super.onFinish, so they are already in the parent's list
        // when the base class finishes this step.
        results.forEach { motherWorkflow.addResult(it) }
        super.onFinish(data)
    }
}
