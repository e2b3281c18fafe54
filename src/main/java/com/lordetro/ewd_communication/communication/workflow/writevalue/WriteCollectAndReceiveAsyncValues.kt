package com.lordetro.ewd_communication.communication.workflow.writevalue

import com.lordetro.ewd_communication.communication.REQUEST_TYPE
import com.lordetro.ewd_communication.communication.workflow.WriteValueOnConnectedDevice
import com.lordetro.ewd_communication.communication.workflow.base.ActionWorkflow
import com.lordetro.ewd_communication.communication.workflow.base.Workflow
import com.lordetro.ewd_communication.communication.workflow.read.AsynchronousCollectWaitForValue
import com.lordetro.ewd_communication.model.InformationContainer

/**
 * Use this WriteCollectAndReceiveAsyncValues for a receive after a write, when you need all informationcontainer results (e.g. steady state rssi results)
 * collected while waiting for the receive value. On finish, the collected results are added to the mother workflow.
 */
class WriteCollectAndReceiveAsyncValues(
    override val motherWorkflow: Workflow,
    characteristicToWrite : String,
    valueToWrite : Any,
    typeOfWriteValue : REQUEST_TYPE,
    characteristicToReceive : String,
    valueToReceive : Any,
    typeOfResponse : REQUEST_TYPE,
    characteristicToCollect : String,
    typeOfCollect : REQUEST_TYPE)
    : ActionWorkflow(motherWorkflow) {

    init {
        // Write the characteristic to the other device
        workflowStepList.add(WriteValueOnConnectedDevice(this, characteristicToWrite,valueToWrite,typeOfWriteValue,typeOfWriteValue, withResponse = true))
        // This step also receives characteristicToCollect values while it waits. The collected
        // results end up in this workflow's results, which onFinish passes on.
        workflowStepList.add(AsynchronousCollectWaitForValue(this,characteristicToReceive,valueToReceive,typeOfResponse,characteristicToCollect,typeOfCollect))
    }


    /**
     * The results are copied before super.onFinish(data) runs, so the mother workflow already
     * holds them during the base finish handling.
     */
    override fun onFinish(data: InformationContainer) {
        results.forEach { // copy all results of this workflow to the mother workflow's result list
            motherWorkflow.addResult(it)
        }
        super.onFinish(data)
    }
}
