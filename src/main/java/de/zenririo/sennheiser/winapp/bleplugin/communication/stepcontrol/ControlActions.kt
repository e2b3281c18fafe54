/*
 * Contract for driving a Workflow and its steps: advance, end, control and reset. Three methods
 * default their data to an InformationContainer holding StatusCode.SUCCESS, so callers may omit
 * it; reset takes no data.
 */
package de.zenririo.sennheiser.winapp.bleplugin.communication.stepcontrol

import de.zenririo.sennheiser.winapp.bleplugin.communication.StatusCode
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base.Workflow
import de.zenririo.sennheiser.winapp.bleplugin.model.InformationContainer

interface ControlActions {

    fun next(workflow: Workflow, data: InformationContainer = InformationContainer(StatusCode.SUCCESS))

    fun end(workflow: Workflow, data: InformationContainer = InformationContainer(StatusCode.SUCCESS))

    fun control(baseWorkflow: Workflow, data: InformationContainer = InformationContainer(StatusCode.SUCCESS))

    fun reset(workflow: Workflow)
}
