/*
 * Handles the outcome of an MTU change. It passes incoming data through MTUChangedResultChecker
 * and acts only when the checker returns a result whose checked data is true. On SUCCESS it logs,
 * reports the new size to Supervisor and continues with the result data. Any other status reports
 * a workflow error instead. If the checker returns null or the flag is not true, nothing happens
 * and the step does not continue.
 */
package com.lordetro.ewd_communication.communication.workflow.mtusize

import com.lordetro.ewd_communication.LogHelper
import com.lordetro.ewd_communication.communication.StatusCode
import com.lordetro.ewd_communication.communication.checker.result.MTUChangedResultChecker
import com.lordetro.ewd_communication.communication.workflow.Supervisor
import com.lordetro.ewd_communication.communication.workflow.base.BaseWorkflow
import com.lordetro.ewd_communication.communication.workflow.base.ResultWorkflow
import com.lordetro.ewd_communication.model.InformationContainer
import com.lordetro.ewd_communication.model.response.MTUSizeResponse

class ReceiveRequestedMTUSize(override val motherWorkflow: BaseWorkflow) : ResultWorkflow(motherWorkflow) {

    init {
        // The checker is set at construction, so it exists before onExecute first uses it.
        checker = MTUChangedResultChecker()
    }

    override fun onExecute(data: InformationContainer) {
        checker?.check(data)?.let { result ->
            if (result.checkedResponse?.data == true) {
                when (result.checkedResponse?.statusCode) {
                    StatusCode.SUCCESS -> {
                        LogHelper.logWorkflowMessage(this, "MTU SIZE CHANGED")
                        // The size is pinged only when the result holds an MTUSizeResponse, but
                        // the step continues either way.
                        if (result.resultData.data is MTUSizeResponse) {
                            Supervisor.ping(InformationContainer(StatusCode.RETURN, (result.resultData.data as MTUSizeResponse).value))
                        }
                        // The checker's result data is passed on, rather than the incoming data.
                        super.onExecute(result.resultData)
                    }
                    else -> {
                        // This branch does not call super.onExecute, so the step does not continue
                        // after a failed status.
                        Supervisor.ping(InformationContainer(StatusCode.WORKFLOW_ERROR, result.checkedResponse.data))
                    }
                }
            }
        }
    }
}
