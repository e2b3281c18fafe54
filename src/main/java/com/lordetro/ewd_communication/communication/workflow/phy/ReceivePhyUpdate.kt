/*
 * Checks a PHY update reply with PhyUpdateResultChecker and routes it by status. SUCCESS logs and
 * moves on with the result data, RETRY resets the mother workflow, and any other status is logged
 * and reported to the Supervisor as a WORKFLOW_ERROR.
 */
package com.lordetro.ewd_communication.communication.workflow.phy

import com.lordetro.ewd_communication.LogHelper
import com.lordetro.ewd_communication.communication.StatusCode
import com.lordetro.ewd_communication.communication.checker.result.PhyUpdateResultChecker
import com.lordetro.ewd_communication.communication.workflow.Supervisor
import com.lordetro.ewd_communication.communication.workflow.base.BaseWorkflow
import com.lordetro.ewd_communication.communication.workflow.base.ResultWorkflow
import com.lordetro.ewd_communication.model.InformationContainer

class ReceivePhyUpdate(override val motherWorkflow: BaseWorkflow) : ResultWorkflow(motherWorkflow) {

    init {
        checker = PhyUpdateResultChecker()
    }

    override fun onExecute(data : InformationContainer) {
        val checkedData = checker?.check(data)
        // A reply whose checked data is not exactly true is ignored: nothing is logged, reset or
        // reported.
        if (checkedData?.checkedResponse?.data == true){
            when(checkedData.checkedResponse?.statusCode){
                StatusCode.SUCCESS -> {
                    LogHelper.logWorkflowMessage(this, "PHY UPDATE RECEIVED")
                    super.onExecute(checkedData.resultData)
                }
                StatusCode.RETRY -> {
                    LogHelper.errorWorkflowMessage(this, "${checkedData.checkedResponse?.statusCode} -${checkedData.checkedResponse}")
                    // The reset targets motherWorkflow, not this step. Within PreferredPhy that is
                    // the parent holding the wait, the PHY request and this check. The Supervisor
                    // is then pinged without a payload.
                    reset(motherWorkflow)
                    Supervisor.ping()
                }
                else ->{
                    //any other status is reported as a workflow error
                    LogHelper.errorWorkflowMessage(this, "${checkedData.checkedResponse}")
                    Supervisor.ping(InformationContainer(StatusCode.WORKFLOW_ERROR, checkedData.checkedResponse?.data))
                }
            }
        }
    }
}
