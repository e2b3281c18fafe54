/*
 * Sends sync parameters to a connected device and reports whether the device answered with a
 * success state. The init block parses a JSON requirements string and queues three steps in order:
 * subscribe to the state notification characteristic, write the four parameters and wait for the
 * async reply, then unsubscribe. When the steps are done, onFinish looks through the collected
 * results for the last reply from the notification characteristic and turns its state into a
 * boolean sent to the Supervisor.
 */
package de.zenririo.sennheiser.winapp.bleplugin.communication.workflow

import de.zenririo.sennheiser.winapp.bleplugin.communication.REQUEST_TYPE
import de.zenririo.sennheiser.winapp.bleplugin.communication.StatusCode
import de.zenririo.sennheiser.winapp.bleplugin.communication.SyncProtocolAccess
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base.ActionWorkflow
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base.Workflow
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.notification.AddNotification
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.notification.RemoveNotification
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.writevalue.WriteAndReceiveAsyncValues
import de.zenririo.sennheiser.winapp.bleplugin.model.InformationContainer
import de.zenririo.sennheiser.winapp.bleplugin.model.SyncRequirements
import de.zenririo.sennheiser.winapp.bleplugin.model.response.GattResponse
import de.zenririo.sennheiser.winapp.bleplugin.model.response.SyncResponse

import kotlinx.serialization.json.Json

class SyncTransmitterOnConnectedDevice(
    override val motherWorkflow: Workflow,
    syncCharacteristic: String,
    private val syncStateNotificationCharacteristic: String,
    syncRequirements: String
) : ActionWorkflow(motherWorkflow) {

    init {
        // Parsing happens in the constructor, so malformed requirements JSON makes construction
        // fail before any step is queued.
        val requirements = Json.stable.parse(SyncRequirements.serializer(), syncRequirements)

        // The order of these four values is the order in which they are written as an integer
        // array.
        val parmList = listOf<Int>(
                requirements.frequency,
                requirements.transmissionPower,
                requirements.spectrumEfficiencyMode,
                requirements.mainlinkEncryptionEnabled
        )
        // Subscribing comes first so the notification channel is set up before the write is sent,
        // and it is removed only after the reply step.
        workflowStepList.add(AddNotification(this, syncStateNotificationCharacteristic))

        // The two sync states are passed to the write step together with the notification
        // characteristic and the SYNC request type.
        val syncResponse: SyncResponse = SyncResponse()
        syncResponse.syncStates.add(SyncProtocolAccess.SYNC_SUCCESS)
        syncResponse.syncStates.add(SyncProtocolAccess.SYNC_FAIL)
        workflowStepList.add(WriteAndReceiveAsyncValues(this, syncCharacteristic, parmList, REQUEST_TYPE.INTEGER_ARRAY, syncStateNotificationCharacteristic, syncResponse, REQUEST_TYPE.SYNC))
        workflowStepList.add(RemoveNotification(this, syncStateNotificationCharacteristic))
    }

    override fun onFinish(data: InformationContainer) {
        // Only results whose payload is a GattResponse from the state notification characteristic
        // count as sync replies.
        val receivedSync: List<InformationContainer> = results.filter { it.data is GattResponse && (it.data as GattResponse).characteristic == syncStateNotificationCharacteristic }

        // SYNC_FAIL is the default. It stays when no reply arrived or the last reply's value is
        // not a SyncResponse.
        var state: Int = SyncProtocolAccess.SYNC_FAIL
        if (receivedSync.isNotEmpty() && (receivedSync.last().data is GattResponse)) {
            if ((receivedSync.last().data as GattResponse).value is SyncResponse) {
                // For example, if the last reply holds syncStates [SYNC_SUCCESS], state becomes
                // SYNC_SUCCESS and the Supervisor receives true. If the list is empty, it receives
                // false.
                state = ((receivedSync.last().data as GattResponse).value as SyncResponse).syncStates.first()
            }
        }

        Supervisor.ping(InformationContainer(StatusCode.RETURN, state == SyncProtocolAccess.SYNC_SUCCESS))

        super.onFinish(data)
    }
}
