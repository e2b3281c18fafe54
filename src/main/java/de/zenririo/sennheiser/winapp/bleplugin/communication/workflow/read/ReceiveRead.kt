/*
 * Handles the response to a read of one characteristic, judged by a ValueResultChecker built with
 * no expected value and the given request type. Only a response whose data is exactly true is
 * processed; anything else makes the call a no-op. On SUCCESS it may ping the Supervisor with a
 * RETURN container holding the raw GattValue, then advances. RETRY and CONNECTION_GATT_ERROR each
 * reset the parent and ping with no payload, and any other status pings with WORKFLOW_ERROR.
 */
package de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.read

import de.zenririo.sennheiser.winapp.bleplugin.LogHelper
import de.zenririo.sennheiser.winapp.bleplugin.communication.REQUEST_TYPE
import de.zenririo.sennheiser.winapp.bleplugin.communication.StatusCode
import de.zenririo.sennheiser.winapp.bleplugin.communication.checker.result.ValueResultChecker
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.Supervisor
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base.BaseWorkflow
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base.ResultWorkflow
import de.zenririo.sennheiser.winapp.bleplugin.model.InformationContainer
import de.zenririo.sennheiser.winapp.bleplugin.model.response.GattResponse
import de.zenririo.sennheiser.winapp.bleplugin.model.response.GattValue

class ReceiveRead(
    override val motherWorkflow: BaseWorkflow,
    val characteristic: String,
    val typeOfResponse: REQUEST_TYPE,
    private val andReturn: Boolean = true
) : ResultWorkflow(motherWorkflow) {

    init {
        checker = ValueResultChecker(characteristic, null, typeOfResponse, true)
    }

    override fun onExecute(data: InformationContainer) {
        val result = checker?.check(data)
        if (result?.checkedResponse?.data == true) {
            when (result.checkedResponse.statusCode) {
                StatusCode.SUCCESS -> {
                    LogHelper.logWorkflowMessage(this, "READ RECEIVED")

                    // With andReturn true, the default, the value is only pinged when
                    // resultData.data is a GattResponse whose value is a GattValue; otherwise
                    // success still advances without a RETURN ping.
                    if (andReturn) {
                        if (result.resultData.data is GattResponse) {
                            if ((result.resultData.data as GattResponse).value is GattValue) {
                                Supervisor.ping(
                                    InformationContainer(
                                        StatusCode.RETURN,
                                        ((result.resultData.data as GattResponse).value as GattValue).value
                                    )
                                )
                            }
                        }
                    }

                    // The step advances with the checker's resultData rather than the incoming
                    // data, after any RETURN ping has already gone out.
                    super.onExecute(result.resultData)
                }
                StatusCode.RETRY -> {
                    LogHelper.errorWorkflowMessage(this, "${result.checkedResponse.statusCode} -${result.checkedResponse.toString()}")
                    reset(motherWorkflow)
                    Supervisor.ping()
                }
                StatusCode.CONNECTION_GATT_ERROR -> {
                    LogHelper.errorWorkflowMessage(this, "${result.checkedResponse.statusCode} -${result.checkedResponse.toString()}")
                    // Handled the same way as RETRY: a reset of the parent followed by an
                    // argument-less ping.
                    reset(motherWorkflow)
                    Supervisor.ping()
                }
                else -> {
                    // The payload is checkedResponse.data, which is always true here, since only
                    // data equal to true reaches this branch.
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
