/*
 * Copies the device-name value from the parent workflow's recorded results into the alias of the
 * current device, then hands control on to the base action. The alias is set only on Android Q or
 * newer and only when the incoming container reports SUCCESS; in every other case a message is
 * logged and the workflow still continues.
 */
package de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.setalias

import android.os.Build

import de.zenririo.sennheiser.winapp.bleplugin.BLEService
import de.zenririo.sennheiser.winapp.bleplugin.LogHelper
import de.zenririo.sennheiser.winapp.bleplugin.communication.StatusCode
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base.ActionWorkflow
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base.BaseWorkflow
import de.zenririo.sennheiser.winapp.bleplugin.model.InformationContainer
import de.zenririo.sennheiser.winapp.bleplugin.model.response.GattResponse
import de.zenririo.sennheiser.winapp.bleplugin.model.response.GattValue

class ActionSetAlias(override val motherWorkflow : BaseWorkflow) : ActionWorkflow(motherWorkflow) {
    override fun onExecute(data: InformationContainer) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && data.statusCode == StatusCode.SUCCESS) {

            // the most recent device name response of the parent workflow
            motherWorkflow.results.last { it.data is GattResponse && (it.data as GattResponse).characteristic == BLEService.CHARACTERISTIC_GAP_DEVICE_NAME_UUID.toString() }.let {
                (it.data as GattResponse).run {
                    // last throws if no result for the device-name characteristic exists, so that
                    // characteristic must already have been read and stored earlier in the parent
                    // workflow.
                    val value = (this.value as GattValue).value
                    // The inner value is cast to String, so a non-String payload throws here
                    // instead of setting the alias.
                    BLEService.setAliasForCurrentDevice(value as String)
                }
            }

        } else LogHelper.logWorkflowMessage(this, "Could not set device name alias")
        // super.onExecute runs on both branches, so a skipped alias never stops the workflow.
        super.onExecute(data)
    }
}
