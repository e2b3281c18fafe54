/*
 * Builds a two-step child workflow that writes a value to one characteristic and then waits
 * asynchronously for an expected value on another. Both steps take this instance as their parent
 * and are added in that order, write first and wait second.
 */
package de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.writevalue

import de.zenririo.sennheiser.winapp.bleplugin.communication.REQUEST_TYPE
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.WriteValueOnConnectedDevice
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base.ActionWorkflow
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base.Workflow
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.read.AsynchronousWaitForValue

class WriteAndReceiveAsyncValues(override val motherWorkflow : Workflow, characteristicToWrite: String, valueToWrite : Any, typeOfWriteValue: REQUEST_TYPE, characteristicToReceive : String, valueToReceive : Any, typeOfResponse : REQUEST_TYPE, withResponse : Boolean = true) : ActionWorkflow(motherWorkflow) {
    init {
        //WRITE THE VALUE
        workflowStepList.add(WriteValueOnConnectedDevice(this, characteristicToWrite, valueToWrite, typeOfWriteValue, typeOfWriteValue, withResponse))
        // The wait step is added after the write, so it watches characteristicToReceive for
        // valueToReceive, parsed as typeOfResponse.
        workflowStepList.add(AsynchronousWaitForValue(this,characteristicToReceive,valueToReceive, typeOfResponse))
    }
}
