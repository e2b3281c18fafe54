/*
 * Wraps the PreferredPhy sequence in a timed workflow and treats a timeout as a skipped PHY update
 * rather than a failure. Any ping whose data is not a TimeoutResult goes to the base handling. An
 * accepted timeout is logged, the workflow runs with the checked result data, and the Supervisor
 * is then pinged without a payload.
 */
package com.lordetro.ewd_communication.communication.workflow.phy

import com.lordetro.ewd_communication.LogHelper
import com.lordetro.ewd_communication.communication.result.TimeoutResult
import com.lordetro.ewd_communication.communication.workflow.Supervisor
import com.lordetro.ewd_communication.communication.workflow.base.ActionWorkflowWithTimeout
import com.lordetro.ewd_communication.communication.workflow.base.BaseWorkflow
import com.lordetro.ewd_communication.model.InformationContainer

class Phy (override val motherWorkflow: BaseWorkflow) : ActionWorkflowWithTimeout(motherWorkflow, 1800L, 1) {

    init {
        workflowStepList.add(PreferredPhy(this))
    }

    override fun ping(data: InformationContainer){
        //TimeoutError
        if(data.data is TimeoutResult){
            val checkedData = checker?.check(data)
            // A timeout whose check is not true is neither forwarded to super.ping nor handled
            // here, so it is dropped.
            if (checkedData?.checkedResponse?.data == true){
                // This when has just one branch, and its condition repeats the checks already
                // made above.
                when {
                    checkedData.origData.data is TimeoutResult && checkedData.checkedResponse?.data == true -> {
                        LogHelper.errorWorkflowMessage(this, "${javaClass.simpleName} - TimeoutResult - ${checkedData.checkedResponse}")
                        LogHelper.logWorkflowMessage(this, "PHY UPDATE SKIPPED")
                        onExecute(checkedData.resultData)
                        Supervisor.ping()
                    }
                }
            }
        }else{
            super.ping(data)
        }
    }
}
