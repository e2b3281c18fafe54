package de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.phy

import android.os.Build
import de.zenririo.sennheiser.winapp.bleplugin.BLEService
import de.zenririo.sennheiser.winapp.bleplugin.LogHelper
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base.ActionWorkflow
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base.BaseWorkflow
import de.zenririo.sennheiser.winapp.bleplugin.model.InformationContainer

class ActionSetPhy(override val motherWorkflow: BaseWorkflow) :
    ActionWorkflow(motherWorkflow, 500) {

    override fun onExecute(data: InformationContainer) {

        // The call is made from API level 26 (O) on; below it the step just logs nothing and
        // moves on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LogHelper.logWorkflowMessage(this, "TRY SETTING PREFERRED PHY WITH 1M|2M MASK $timesOfExecution TIMES")
            BLEService.setPreferredPhy()
        }

        // Runs in every case so the workflow advances even when no PHY request was sent.
        super.onExecute(data)
    }
}
