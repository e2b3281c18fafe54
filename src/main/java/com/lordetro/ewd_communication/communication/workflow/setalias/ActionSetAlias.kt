/*
 * On Android 10 (API 29) or newer, and only for a successful input, reads the device name from the
 * most recent GAP device name result collected by the mother workflow. It then sets that name as
 * the alias of the current device; otherwise it only logs. In both cases the input is passed on to
 * the base action.
 */
package com.lordetro.ewd_communication.communication.workflow.setalias

import android.os.Build
import com.lordetro.ewd_communication.BLEService
import com.lordetro.ewd_communication.LogHelper
import com.lordetro.ewd_communication.communication.StatusCode
import com.lordetro.ewd_communication.communication.workflow.base.ActionWorkflow
import com.lordetro.ewd_communication.communication.workflow.base.BaseWorkflow
import com.lordetro.ewd_communication.model.InformationContainer
import com.lordetro.ewd_communication.model.response.GattResponse
import com.lordetro.ewd_communication.model.response.GattValue

class ActionSetAlias(override val motherWorkflow: BaseWorkflow) : ActionWorkflow(motherWorkflow) {

    override fun onExecute(data: InformationContainer) {
        // An older platform or any non-success status falls through to the log branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && data.statusCode == StatusCode.SUCCESS) {
            motherWorkflow.results.let { results ->
                val deviceNameCharacteristic =
                    BLEService.CHARACTERISTIC_GAP_DEVICE_NAME_UUID.toString()
                // last() returns the last matching result and throws if there is none
                val deviceNameResult: InformationContainer =
                    results.last { (it.data as? GattResponse)?.characteristic == deviceNameCharacteristic }
                // The chain of casts throws ClassCastException unless the response value is a
                // GattValue whose own value is a String.
                val deviceName =
                    ((deviceNameResult.data as GattResponse).value as GattValue).value as String
                BLEService.setAliasForCurrentDevice(deviceName)
            }
        } else {
            LogHelper.logWorkflowMessage(this, "Could not set device name alias")
        }
        super.onExecute(data)
    }

}
