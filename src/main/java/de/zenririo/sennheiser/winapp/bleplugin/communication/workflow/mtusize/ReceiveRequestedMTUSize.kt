/*
 * Checks the device's answer to an MTU request and reports it to the Supervisor. The
 * MTUChangedResultChecker set at construction turns the incoming container into a checked response
 * plus result data. On SUCCESS the new MTU value is pinged with status RETURN and the result data
 * moves on; any other status sends a WORKFLOW_ERROR ping.
 */
package de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.mtusize

import de.zenririo.sennheiser.winapp.bleplugin.LogHelper
import de.zenririo.sennheiser.winapp.bleplugin.communication.StatusCode
import de.zenririo.sennheiser.winapp.bleplugin.communication.checker.result.MTUChangedResultChecker
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.Supervisor
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base.BaseWorkflow
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base.ResultWorkflow
import de.zenririo.sennheiser.winapp.bleplugin.model.InformationContainer
import de.zenririo.sennheiser.winapp.bleplugin.model.response.MTUSizeResponse

class ReceiveRequestedMTUSize(override val motherWorkflow: BaseWorkflow) : ResultWorkflow(motherWorkflow) {
    init {
        setChecker(MTUChangedResultChecker())
    }

    override fun onExecute(data: InformationContainer) {
        // With no checker this is null, and the test below then treats it like an unconfirmed
        // response, so nothing is done.
        val checker = getChecker()?.check(data)
        if (checker?.checkedResponse?.data == true) {
            when (checker.checkedResponse.statusCode) {
                StatusCode.SUCCESS -> {
                    LogHelper.logWorkflowMessage(this, "MTU SIZE CHANGED")

                    // pass the new mtu value back to the supervisor
                    if(checker.resultData.data is MTUSizeResponse) {
                        Supervisor.ping(InformationContainer(StatusCode.RETURN,(checker.resultData.data as MTUSizeResponse).value))
                    }

                    // Forwards the checker's result data, not the raw input, to the base step.
                    super.onExecute(checker.resultData)
                }
                else -> Supervisor.ping(InformationContainer(StatusCode.WORKFLOW_ERROR, checker.checkedResponse.data))
            }
        }
    }
}
