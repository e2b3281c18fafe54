/*
 * Sends sync settings to a transmitter through a connected device and reports whether the device
 * confirmed the sync. The constructor queues three steps: enable notifications on the sync state
 * characteristic, write the decoded settings as an integer array and wait for the reply on that
 * notification characteristic, then disable the notification again. The JSON settings string is
 * decoded into either the plain or the extended requirements model, depending on isPlusData. When
 * the steps finish, onFinish takes the last sync state notification from the collected results and
 * pings the Supervisor with a true or false result.
 */
package com.lordetro.ewd_communication.communication.workflow

import com.lordetro.ewd_communication.communication.REQUEST_TYPE
import com.lordetro.ewd_communication.communication.StatusCode
import com.lordetro.ewd_communication.communication.SyncProtocolAccess
import com.lordetro.ewd_communication.communication.workflow.base.ActionWorkflow
import com.lordetro.ewd_communication.communication.workflow.base.Workflow
import com.lordetro.ewd_communication.communication.workflow.notification.AddNotification
import com.lordetro.ewd_communication.communication.workflow.notification.RemoveNotification
import com.lordetro.ewd_communication.communication.workflow.writevalue.WriteAndReceiveAsyncValues
import com.lordetro.ewd_communication.model.InformationContainer
import com.lordetro.ewd_communication.model.SyncRequirements
import com.lordetro.ewd_communication.model.SyncRequirementsPlus
import com.lordetro.ewd_communication.model.response.GattResponse
import com.lordetro.ewd_communication.model.response.SyncResponse

import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

class SyncTransmitterOnConnectedDevice(
    override val motherWorkflow: Workflow,
    syncCharacteristic: String,
    private val syncStateNotificationCharacteristic: String,
    syncRequirements: String,
    isPlusData: Boolean,
) : ActionWorkflow(motherWorkflow) {
    init {
        // Add notify response characteristic
        workflowStepList.add(AddNotification(this, syncStateNotificationCharacteristic))

        //
        // Pre-build the response we expect to see
        //
        val rsp = SyncResponse()
        // The expected response lists both the success and the fail state, and it is passed to the
        // write step below as the reply to wait for.
        rsp.syncStates.add(SyncProtocolAccess.SYNC_SUCCESS)
        rsp.syncStates.add(SyncProtocolAccess.SYNC_FAIL)

        if (!isPlusData) {
            // Decoding throws a kotlinx SerializationException if the string is not valid JSON for
            // SyncRequirements, so a bad string fails at construction, before any step runs.
            val syncRequirementsData = Json.decodeFromString<SyncRequirements>(syncRequirements)

            // The list order is the order the values are written in: four values for the plain
            // layout.
            val syncData = listOf(
                syncRequirementsData.frequency,
                syncRequirementsData.transmissionPower,
                syncRequirementsData.linkDensity,
                syncRequirementsData.mainlinkEncryptionEnabled,
            )
            workflowStepList.add(
                WriteAndReceiveAsyncValues(
                    this,
                    syncCharacteristic,
                    syncData,
                    REQUEST_TYPE.INTEGER_ARRAY,
                    syncStateNotificationCharacteristic,
                    rsp,
                    REQUEST_TYPE.SYNC
                )
            )
        } else {
            val syncRequirementsData = Json.decodeFromString<SyncRequirementsPlus>(syncRequirements)
            // The extended layout starts with the same four values and adds nine more, thirteen in
            // total, written the same way as in the plain case.
            val syncData = listOf(
                syncRequirementsData.frequency,
                syncRequirementsData.transmissionPower,
                syncRequirementsData.linkDensity,
                syncRequirementsData.mainlinkEncryptionEnabled,
                syncRequirementsData.trim,
                syncRequirementsData.txMuteConfig,
                syncRequirementsData.matMuteConfig,
                syncRequirementsData.lowCut,
                syncRequirementsData.cableEmulation,
                syncRequirementsData.transmitterLED,
                syncRequirementsData.txName1,
                syncRequirementsData.txName2,
                syncRequirementsData.autoLockConfig,
            )
            workflowStepList.add(
                WriteAndReceiveAsyncValues(
                    this,
                    syncCharacteristic,
                    syncData,
                    REQUEST_TYPE.INTEGER_ARRAY,
                    syncStateNotificationCharacteristic,
                    rsp,
                    REQUEST_TYPE.SYNC
                )
            )
        }

        // This step is added after the write step, so notifications are switched off on the same
        // characteristic that the first step enabled.
        workflowStepList.add(RemoveNotification(this, syncStateNotificationCharacteristic))
    }


    /**
     * Only GattResponse results from the sync state characteristic count, and the most recent of
     * them decides the outcome.
     */
    override fun onFinish(data: InformationContainer) {
        // Falls back to state 3 when no sync state was received
        val syncResponse = results.filter { it.data is GattResponse }.filter {
            (it.data as GattResponse).characteristic == syncStateNotificationCharacteristic
        }.takeIf { it.isNotEmpty() && it.last().data is GattResponse }?.let {
            val value = (it.last().data as GattResponse).value
            // A matching notification whose value is not a SyncResponse is treated as a failed
            // sync, the same as no notification at all.
            return@let if (value is SyncResponse) {
                // Only the first state of the received reply is used.
                value.syncStates.first()
            } else {
                SyncProtocolAccess.SYNC_FAIL
            }
        } ?: SyncProtocolAccess.SYNC_FAIL

        // The caller gets a boolean that is true only when that state equals SYNC_SUCCESS, so any
        // other state, including SYNC_FAIL, gives false.
        Supervisor.ping(
            InformationContainer(
                StatusCode.RETURN,
                syncResponse == SyncProtocolAccess.SYNC_SUCCESS
            )
        )
        super.onFinish(data)
    }
}
