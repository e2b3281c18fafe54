/*
 * Handles the device's reply to a characteristic write. A ValueResultChecker built at construction
 * compares each incoming container against the expected characteristic and value. The status of
 * the checked outcome then chooses one of three paths: advance the workflow, restart the parent
 * workflow, or report an error through Supervisor. On success it can also forward the written
 * value with RETURN status before advancing.
 */
package de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.writevalue

import de.zenririo.sennheiser.winapp.bleplugin.LogHelper
import de.zenririo.sennheiser.winapp.bleplugin.communication.REQUEST_TYPE
import de.zenririo.sennheiser.winapp.bleplugin.communication.StatusCode
import de.zenririo.sennheiser.winapp.bleplugin.communication.checker.result.ValueResultChecker
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.Supervisor
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base.BaseWorkflow
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base.ResultWorkflow
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base.WriteGattResponse
import de.zenririo.sennheiser.winapp.bleplugin.model.InformationContainer
import de.zenririo.sennheiser.winapp.bleplugin.model.response.GattResponse
import de.zenririo.sennheiser.winapp.bleplugin.model.response.GattValue

class ReceiveWritten(override val motherWorkflow: BaseWorkflow, override val characteristic: String, override val value: Any?, override val typeOfResponse: REQUEST_TYPE,
                     override val returnWrittenValue: Boolean) : ResultWorkflow(motherWorkflow), WriteGattResponse {
    init {
        // The checker is set once here, so every onExecute call reuses the same expected
        // characteristic and value.
        setChecker(ValueResultChecker(characteristic, value, typeOfResponse, false))
    }
    override fun onExecute(data: InformationContainer) {

        // If there is no checker, or the check yields null, the method returns without pinging, so
        // the step stays waiting for a later container.
        val checker = getChecker()?.check(data) ?: return
        // Only a checked response whose data is exactly true is acted on; false or null data is
        // ignored in the same silent way.
        if (checker.checkedResponse?.data == true) {
            when (checker.checkedResponse.statusCode) {
                StatusCode.SUCCESS -> {
                    LogHelper.logWorkflowMessage(this, "WRITTEN RECEIVED ${checker.resultData}")
                    // The RETURN ping is sent only when it was requested and the result holds a
                    // GattResponse wrapping a GattValue; other shapes skip it but still advance.
                    if (returnWrittenValue && checker.resultData.data is GattResponse && (checker.resultData.data as GattResponse).value is GattValue) {
                        Supervisor.ping(InformationContainer(StatusCode.RETURN, ((checker.resultData.data as GattResponse).value as GattValue).value))
                    }
                    // super receives the checker's resultData, not the raw incoming container.
                    super.onExecute(checker.resultData)
                }
                StatusCode.RETRY -> {
                    LogHelper.errorWorkflowMessage(this, "${checker.checkedResponse.statusCode} -${checker.checkedResponse}")
                    // RETRY and CONNECTION_GATT_ERROR are handled the same way: the parent
                    // workflow is reset, then Supervisor is pinged with no container.
                    reset(motherWorkflow)
                    Supervisor.ping()
                }
                StatusCode.CONNECTION_GATT_ERROR->{
                    LogHelper.errorWorkflowMessage(this, "${checker.checkedResponse.statusCode} -${checker.checkedResponse}")
                    reset(motherWorkflow)
                    Supervisor.ping()
                }
                else -> {
                    // At this point checkedResponse.data is true, so the WORKFLOW_ERROR container
                    // carries true, and super is not called.
                    Supervisor.ping(InformationContainer(StatusCode.WORKFLOW_ERROR, checker.checkedResponse.data))
                }
            }

        }
    }

    override fun onFinish(data: InformationContainer) {
        LogHelper.logWorkflowMessage(this, "RESULT CHARACTERISTIC WRITTEN")
        super.onFinish(data)
    }
}
