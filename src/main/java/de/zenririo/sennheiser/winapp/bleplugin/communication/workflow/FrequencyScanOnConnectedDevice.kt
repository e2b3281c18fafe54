/*
 * Drives a frequency scan over a control characteristic (fscCharacteristic) and a data
 * characteristic (fsdCharacteristic). The constructor parses the JSON requirements, pads the
 * ignored-frequency list to 16 entries, and queues a fixed sequence of steps on the inherited
 * workflowStepList. Each setting is sent as an opcode on the control characteristic, followed by
 * its values on the data characteristic, and that step expects a matching success response. The
 * scan-start and AGC requests are each followed by a read of the data characteristic. onFinish
 * pairs each control response with the result right after it, builds a FrequencyScanResponse and
 * pings Supervisor with it as JSON.
 */
package de.zenririo.sennheiser.winapp.bleplugin.communication.workflow

import de.zenririo.sennheiser.winapp.bleplugin.communication.FrequencyScanProtocolAccess
import de.zenririo.sennheiser.winapp.bleplugin.communication.REQUEST_TYPE
import de.zenririo.sennheiser.winapp.bleplugin.communication.StatusCode
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base.ActionWorkflow
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base.Workflow
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.freqscan.WriteConfigControlOPCodeFrequencyScan
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.notification.AddNotification
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.notification.RemoveNotification
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.writevalue.WriteAndReceiveAsyncValues
import de.zenririo.sennheiser.winapp.bleplugin.model.FrequencyScanRequirements
import de.zenririo.sennheiser.winapp.bleplugin.model.FrequencyScanResponse
import de.zenririo.sennheiser.winapp.bleplugin.model.InformationContainer
import de.zenririo.sennheiser.winapp.bleplugin.model.response.ControlCharacteristicResponse
import de.zenririo.sennheiser.winapp.bleplugin.model.response.GattResponse
import de.zenririo.sennheiser.winapp.bleplugin.model.response.GattValue

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonConfiguration

/**
 * scanRequirements must be JSON that matches FrequencyScanRequirements; if parsing fails, the
 * constructor throws before any step is queued.
 */
class FrequencyScanOnConnectedDevice(override val motherWorkflow: Workflow, fscCharacteristic: String, fsdCharacteristic: String, scanRequirements: String): ActionWorkflow(motherWorkflow)
{
    init
    {
        // workflow

        val scanRequirementsObject = Json(JsonConfiguration.Stable).parse(FrequencyScanRequirements.serializer(), scanRequirements)
        // pad the ignored frequencies with zeroes to 16 entries
        val ignoredFrequencyList16 = scanRequirementsObject.ignoredFrequencies.toMutableList()
        // Precondition: at most 16 ignored frequencies. With 3 given, ignoredFreqCount is 13, so
        // 13 zeroes are appended; with 17 given, the count is -1 and List(-1) throws
        // IllegalArgumentException.
        val ignoredFreqCount = 16 - ignoredFrequencyList16.count()
        val zeroes = List(ignoredFreqCount) { 0 }
        ignoredFrequencyList16.addAll(zeroes)

        // copy keeps every other parsed field and replaces only the list, and all later steps read
        // from this padded copy.
        val requirementsWithExpandedIgnoredFreqArray = scanRequirementsObject.copy(ignoredFrequencies = ignoredFrequencyList16)

        // The config values go out as one integer array in this order: start frequency, step
        // width, number of steps.
        val configList = listOf(requirementsWithExpandedIgnoredFreqArray.startFrequency, requirementsWithExpandedIgnoredFreqArray.stepWidth, requirementsWithExpandedIgnoredFreqArray.numberOfSteps)

        // Notifications are enabled first, because every WriteAndReceiveAsyncValues below is given
        // fscCharacteristic and an expected ControlCharacteristicResponse.
        workflowStepList.add(AddNotification(this, fscCharacteristic))
        workflowStepList.add(WriteConfigControlOPCodeFrequencyScan(this, fscCharacteristic, FrequencyScanProtocolAccess.OP_CODE_CONFIG, REQUEST_TYPE.INTEGER, REQUEST_TYPE.INTEGER))
        // Each settings pair follows the same pattern: the opcode is written to the control
        // characteristic, then the values go to the data characteristic, and the expected response
        // echoes that opcode with SUCCESS.
        workflowStepList.add(WriteAndReceiveAsyncValues(this, fsdCharacteristic, configList, REQUEST_TYPE.INTEGER_ARRAY, fscCharacteristic, ControlCharacteristicResponse(FrequencyScanProtocolAccess.OP_CODE_RETURN, FrequencyScanProtocolAccess.OP_CODE_CONFIG, FrequencyScanProtocolAccess.SUCCESS), REQUEST_TYPE.OPCODE, false))
        workflowStepList.add(WriteValueOnConnectedDevice(this, fscCharacteristic, FrequencyScanProtocolAccess.OP_CODE_IGNORE_FREQUENCIES, REQUEST_TYPE.INTEGER, REQUEST_TYPE.INTEGER))
        workflowStepList.add(WriteAndReceiveAsyncValues(this, fsdCharacteristic, requirementsWithExpandedIgnoredFreqArray.ignoredFrequencies, REQUEST_TYPE.INTEGER_ARRAY, fscCharacteristic, ControlCharacteristicResponse(FrequencyScanProtocolAccess.OP_CODE_RETURN, FrequencyScanProtocolAccess.OP_CODE_IGNORE_FREQUENCIES, FrequencyScanProtocolAccess.SUCCESS), REQUEST_TYPE.OPCODE, false))
        workflowStepList.add(WriteValueOnConnectedDevice(this, fscCharacteristic, FrequencyScanProtocolAccess.OP_CODE_NUMBER_OF_FREQUENCIES, REQUEST_TYPE.INTEGER, REQUEST_TYPE.INTEGER))
        // numberOfFrequenciesToFind is sent as a single INTEGER, unlike the two array payloads
        // before it.
        workflowStepList.add(WriteAndReceiveAsyncValues(this, fsdCharacteristic, requirementsWithExpandedIgnoredFreqArray.numberOfFrequenciesToFind, REQUEST_TYPE.INTEGER, fscCharacteristic, ControlCharacteristicResponse(FrequencyScanProtocolAccess.OP_CODE_RETURN, FrequencyScanProtocolAccess.OP_CODE_NUMBER_OF_FREQUENCIES, FrequencyScanProtocolAccess.SUCCESS), REQUEST_TYPE.OPCODE, false))
        // The response to opcode 0x04 carries the response code. onFinish takes the read directly
        // after it as the found frequencies.
        workflowStepList.add(WriteAndReceiveAsyncValues(this, fscCharacteristic, FrequencyScanProtocolAccess.OP_CODE_START_SCAN, REQUEST_TYPE.INTEGER, fscCharacteristic, ControlCharacteristicResponse(FrequencyScanProtocolAccess.OP_CODE_RETURN, FrequencyScanProtocolAccess.OP_CODE_START_SCAN, FrequencyScanProtocolAccess.SUCCESS), REQUEST_TYPE.OPCODE, false))
        workflowStepList.add(ReadValueOnConnectedDevice(this, fsdCharacteristic, REQUEST_TYPE.INTEGER_ARRAY, false))
        // The read after the 0x08 response becomes frequenciesAGC in onFinish, so these two steps
        // must stay adjacent.
        workflowStepList.add(WriteAndReceiveAsyncValues(this, fscCharacteristic, FrequencyScanProtocolAccess.OP_CODE_AGC_VALUES, REQUEST_TYPE.INTEGER, fscCharacteristic, ControlCharacteristicResponse(FrequencyScanProtocolAccess.OP_CODE_RETURN, FrequencyScanProtocolAccess.OP_CODE_AGC_VALUES, FrequencyScanProtocolAccess.SUCCESS), REQUEST_TYPE.OPCODE, false))
        workflowStepList.add(ReadValueOnConnectedDevice(this, fsdCharacteristic, REQUEST_TYPE.INTEGER_ARRAY, false))
        // Notifications on the control characteristic are removed only after both reads have been
        // queued.
        workflowStepList.add(RemoveNotification(this, fscCharacteristic))
    }

    /**
     * Only GattResponse results are used, with duplicates dropped by distinct(), and a
     * one-position lookahead ties each read to the control response before it. For example,
     * [config, ignore, count, start response, read A, AGC response, read B] gives foundFrequencies
     * from A and frequenciesAGC from B.
     */
    override fun onFinish(data: InformationContainer)
    {
        // These defaults (0 and two empty arrays) are sent unchanged when no matching response or
        // following GattValue exists, so a reply is still pinged.
        var responseCode = 0
        var foundFrequencies: Array<Int?> = arrayOf()
        var frequenciesAGC: Array<Int?> = arrayOf()
        // The branches rebuild the same filtered and deduplicated list from the same results, so
        // index points into the same sequence there.
        results.filter { it.data is GattResponse }.distinct().forEachIndexed { index, result ->
            if (result.data is GattResponse && (result.data as GattResponse).value is ControlCharacteristicResponse)
            {
                when (((result.data as GattResponse).value as ControlCharacteristicResponse).requestedOpCode)
                {
                    FrequencyScanProtocolAccess.OP_CODE_START_SCAN ->
                    {
                        responseCode = ((result.data as GattResponse).value as ControlCharacteristicResponse).response
                        // This bound check keeps a START_SCAN response in last position from
                        // indexing past the end; in that case foundFrequencies stays empty.
                        if (results.filter { it.data is GattResponse }.distinct().count() > index + 1)
                        {
                            val secondResult = results.filter { it.data is GattResponse }.distinct()[index + 1].data
                            if (secondResult is GattResponse && secondResult.value is GattValue<*>)
                                foundFrequencies = (secondResult.value as GattValue<*>).value as Array<Int?>
                        }
                    }
                    // No response code is taken from the AGC response; only the read that follows
                    // it is used.
                    FrequencyScanProtocolAccess.OP_CODE_AGC_VALUES ->
                    {
                        if (results.filter { it.data is GattResponse }.distinct().count() > index + 1)
                        {
                            val secondResult = results.filter { it.data is GattResponse }.distinct()[index + 1].data
                            if (secondResult is GattResponse && secondResult.value is GattValue<*>)
                                frequenciesAGC = (secondResult.value as GattValue<*>).value as Array<Int?>
                        }
                    }
                }
            }
        }
        val returnObject = FrequencyScanResponse(responseCode, foundFrequencies,frequenciesAGC)
        val returnString = Json(JsonConfiguration.Stable).stringify(FrequencyScanResponse.serializer(), returnObject)
        // The JSON goes out with StatusCode.RETURN before super.onFinish runs.
        Supervisor.ping(InformationContainer(StatusCode.RETURN, returnString))
        super.onFinish(data)
    }
}
