/*
 * Checks an incoming event with PhyUpdateResultChecker and turns the verdict into workflow
 * control. On SUCCESS it passes the checker's result data, not the raw input, on through the base
 * onExecute. A RETRY status resets the parent workflow and pings the Supervisor with no payload.
 * Any other status pings the Supervisor with a WORKFLOW_ERROR container.
 */
package de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.phy

import de.zenririo.sennheiser.winapp.bleplugin.LogHelper
import de.zenririo.sennheiser.winapp.bleplugin.communication.StatusCode
import de.zenririo.sennheiser.winapp.bleplugin.communication.checker.result.PhyUpdateResultChecker
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.Supervisor
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base.BaseWorkflow
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base.ResultWorkflow
import de.zenririo.sennheiser.winapp.bleplugin.model.InformationContainer

class ReceivePhyUpdate(override val motherWorkflow: BaseWorkflow) : ResultWorkflow(motherWorkflow) {

    init {
        checker = PhyUpdateResultChecker()
    }

    override fun onExecute(data: InformationContainer) {

        val result = checker?.check(data)
        // Only a response whose data is exactly true is acted on; a null checker, a null result or
        // any other data value makes the call return without advancing, resetting or reporting.
        if (result?.checkedResponse?.data == true) {
            when (result.checkedResponse.statusCode) {
                StatusCode.SUCCESS -> {
                    LogHelper.logWorkflowMessage(
                        this,
                        "PHY UPDATE RECEIVED"
                    )

                    super.onExecute(result.resultData)
                }
                StatusCode.RETRY -> {
                    LogHelper.errorWorkflowMessage(this, "${result.checkedResponse.statusCode} -${result.checkedResponse.toString()}")
                    // The reset is applied to motherWorkflow, not to this step, before the
                    // argument-less ping.
                    reset(motherWorkflow)
                    Supervisor.ping()
                }
                else -> {
                    LogHelper.errorWorkflowMessage(this, "${result.checkedResponse.toString()}")
                    // The payload is checkedResponse.data, which in this branch is always true,
                    // because the branch is only reached when that data equals true.
                    Supervisor.ping(
                        InformationContainer(
                            StatusCode.WORKFLOW_ERROR,
                            result.checkedResponse.data
                        )
                    )
                }
            }
        }
    }
}
