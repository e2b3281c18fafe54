/*
 * Judges the outcome of a bond removal with RemoveBondingResultChecker and either lets the
 * workflow move on or reports an error to the Supervisor. It runs after
 * ActionRemoveBondOnConnected in the sequence built by ActionCheckBondStatus.
 */
package de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.clearbond

import de.zenririo.sennheiser.winapp.bleplugin.LogHelper
import de.zenririo.sennheiser.winapp.bleplugin.communication.StatusCode
import de.zenririo.sennheiser.winapp.bleplugin.communication.checker.result.RemoveBondingResultChecker
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.Supervisor
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base.BaseWorkflow
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base.ResultWorkflow
import de.zenririo.sennheiser.winapp.bleplugin.model.InformationContainer

class ReceiveRemoveBond(override val motherWorkflow: BaseWorkflow) : ResultWorkflow(motherWorkflow) {
    init {
        // The checker is set in init, so the null-safe calls below only short-circuit if a
        // subclass or other code clears it.
        checker = RemoveBondingResultChecker()
    }

    override fun onExecute(data: InformationContainer) {
        val result = checker?.check(data)
        // Only a response whose data equals true is handled; a null checker, a null result, or
        // data that is false or not a Boolean leaves this method without logging, pinging or
        // advancing.
        if (result?.checkedResponse?.data == true) {
            when (result.checkedResponse.statusCode) {
                StatusCode.SUCCESS -> {
                    LogHelper.logWorkflowMessage(this, "BOND REMOVED")
                    // The checker's resultData, not the original input, is handed on to the next
                    // step.
                    super.onExecute(result.resultData)
                }
                else -> {
                    LogHelper.errorWorkflowMessage(this, result.checkedResponse.toString())
                    // Because this branch is reached only when data is true, the WORKFLOW_ERROR
                    // container always carries true as its data.
                    Supervisor.ping(InformationContainer(StatusCode.WORKFLOW_ERROR, result.checkedResponse.data))
                }
            }
        }
    }
}
