/*
 * Handles the answer to a service discovery request. A services-discovered checker judges the
 * incoming container: success advances the workflow with the checked result, and any other status
 * goes to the supervisor as a workflow error. When the step finishes, it logs every discovered
 * service with its characteristics, then hands off to the base finish logic.
 */
package com.lordetro.ewd_communication.communication.workflow.servicediscovery

import com.lordetro.ewd_communication.BLEService
import com.lordetro.ewd_communication.LogHelper
import com.lordetro.ewd_communication.communication.StatusCode
import com.lordetro.ewd_communication.communication.checker.result.ServicesDiscoveredResultChecker
import com.lordetro.ewd_communication.communication.workflow.Supervisor
import com.lordetro.ewd_communication.communication.workflow.base.BaseWorkflow
import com.lordetro.ewd_communication.communication.workflow.base.ResultWorkflow
import com.lordetro.ewd_communication.model.InformationContainer

class ReceiveServiceDiscovery(override val motherWorkflow: BaseWorkflow) : ResultWorkflow(motherWorkflow) {

    init {
        checker = ServicesDiscoveredResultChecker()
    }

    /**
     * Input is acted on only when the checker yields a response whose data is exactly true;
     * otherwise the call returns without logging, advancing or pinging, so the workflow keeps
     * waiting.
     */
    override fun onExecute(data: InformationContainer) {
        val check = checker?.check(data)
        if (check?.checkedResponse != null && check.checkedResponse.data == true) {
            when (check.checkedResponse?.statusCode) {
                StatusCode.SUCCESS -> {
                    LogHelper.logWorkflowMessage(this, "SERVICE DISCOVERY RECEIVED")
                    super.onExecute(check.resultData)
                }
                else -> {
                    LogHelper.errorWorkflowMessage(this, check.checkedResponse.toString())
                    // The response data is known to be true here, so the error container carries
                    // that value.
                    Supervisor.ping(
                        InformationContainer(
                            StatusCode.WORKFLOW_ERROR,
                            check.checkedResponse?.data
                        )
                    )
                }
            }
        }
    }

    override fun onFinish(data: InformationContainer) {

        LogHelper.logWorkflowMessage(this, "GATT SERVICES DISCOVERED")
        // A null service list skips the listing, but the finish still proceeds.
        BLEService.supportedGattServices?.let { gattServices ->
            for (gattService in gattServices) {
                LogHelper.logWorkflowMessage(this, gattService.uuid.toString())
                val gattCharacteristics = gattService.characteristics
                // Loops through available Characteristics.
                for (gattCharacteristic in gattCharacteristics) {
                    LogHelper.logWorkflowMessage(this, "        |________ " + gattCharacteristic.uuid)
                }
            }
        }

        super.onFinish(data)
    }

}
