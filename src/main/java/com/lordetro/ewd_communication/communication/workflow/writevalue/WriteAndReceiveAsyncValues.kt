package com.lordetro.ewd_communication.communication.workflow.writevalue

import com.lordetro.ewd_communication.communication.REQUEST_TYPE
import com.lordetro.ewd_communication.communication.workflow.WriteValueOnConnectedDevice
import com.lordetro.ewd_communication.communication.workflow.base.ActionWorkflow
import com.lordetro.ewd_communication.communication.workflow.base.Workflow
import com.lordetro.ewd_communication.communication.workflow.read.AsynchronousWaitForValue

/**
 * Use this class for a receive after a write: the value is written and afterwards the workflow waits for a value
 * on the receive characteristic (AsynchronousWaitForValue).
 * Results of this workflow are not passed on to the mother workflow. If this is needed, use WriteCollectAndReceiveAsyncValues().
 */
class WriteAndReceiveAsyncValues(
    override val motherWorkflow: Workflow,
    characteristicToWrite : String,
    valueToWrite : Any,
    typeOfWriteValue : REQUEST_TYPE,
    characteristicToReceive : String,
    valueToReceive : Any?,
    typeOfResponse : REQUEST_TYPE,
    withResponse: Boolean = true)
    : ActionWorkflow(motherWorkflow) {

    /**
     * Both steps take this workflow as parent. The write goes into the step list ahead of the
     * wait.
     */
    init {
        // Write the characteristic to the other device
        workflowStepList.add(WriteValueOnConnectedDevice(this, characteristicToWrite,valueToWrite, typeOfWriteValue,typeOfWriteValue, withResponse = withResponse))
        // Unlike the collecting variant, valueToReceive may be null here.
        workflowStepList.add(AsynchronousWaitForValue(this,characteristicToReceive,valueToReceive,typeOfResponse))
    }

}
