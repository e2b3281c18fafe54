/*
 * Runs a frequency scan on a connected device as a queued list of workflow steps built from a JSON
 * requirements string. Notifications are enabled on fscCharacteristic first. The scan
 * configuration, the ignored frequencies and the number of frequencies to find are each sent the
 * same way: an opcode is written to fscCharacteristic, the payload is written to
 * fsdCharacteristic, and the step is given the return response expected on fscCharacteristic. The
 * scan is then started, its results and the AGC values are read from fsdCharacteristic, and
 * notifications are removed. onFinish looks through the collected GATT results for the start-scan
 * and AGC responses, takes the value that follows each one, and sends the outcome to the
 * Supervisor as JSON.
 */
package com.lordetro.ewd_communication.communication.workflow

import com.lordetro.ewd_communication.communication.FrequencyScanProtocolAccess
import com.lordetro.ewd_communication.communication.REQUEST_TYPE
import com.lordetro.ewd_communication.communication.StatusCode
import com.lordetro.ewd_communication.communication.workflow.base.ActionWorkflow
import com.lordetro.ewd_communication.communication.workflow.base.Workflow
import com.lordetro.ewd_communication.communication.workflow.freqscan.WriteConfigControlOPCodeFrequencyScan
import com.lordetro.ewd_communication.communication.workflow.notification.AddNotification
import com.lordetro.ewd_communication.communication.workflow.notification.RemoveNotification
import com.lordetro.ewd_communication.communication.workflow.writevalue.WriteAndReceiveAsyncValues
import com.lordetro.ewd_communication.model.FrequencyScanRequirements
import com.lordetro.ewd_communication.model.FrequencyScanResponse
import com.lordetro.ewd_communication.model.InformationContainer
import com.lordetro.ewd_communication.model.response.ControlCharacteristicResponse
import com.lordetro.ewd_communication.model.response.GattResponse
import com.lordetro.ewd_communication.model.response.GattValue
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * Workflow to execute a frequency scan
 */
class FrequencyScanOnConnectedDevice(
    override val motherWorkflow: Workflow,
    fscCharacteristic: String,
    fsdCharacteristic: String,
    scanRequirements: String
) : ActionWorkflow(motherWorkflow) {

    /**
     * All steps are added here during construction, so the order of the add calls is the order of
     * the exchange with the device.
     */
    init {

        // kotlinx.serialization throws if scanRequirements is not valid JSON for
        // FrequencyScanRequirements, so a bad string fails construction before any step is queued.
        Json.decodeFromString<FrequencyScanRequirements>(scanRequirements).let { fScanRequirements ->

            //We need that a list has a minimum of 16 entries, missing entries are filled up with 0.
            var ignoredFrequenciesList = fScanRequirements.ignoredFrequencies.toMutableList()
            // This can be negative when more than 16 ignored frequencies are given. For example,
            // 10 entries gives 6, and 20 entries gives -4.
            var minimumMissingEntries = 16 - ignoredFrequenciesList.size
            // maxOf keeps the initial capacity at zero or more, because ArrayList rejects a
            // negative capacity.
            val newValuesList = ArrayList<Int>(maxOf(minimumMissingEntries, 0))
            // With a zero or negative count the loop does not run, so lists of 16 or more are sent
            // unchanged and are never cut down to 16.
            for (i in 0 until minimumMissingEntries){
                newValuesList.add(0)
            }
            // After this, 10 given entries become 16: the original 10 followed by 6 zeros.
            ignoredFrequenciesList.addAll(newValuesList)

            // copy keeps every other requirement field and replaces only the ignored-frequency
            // list with the padded one.
            val fScanReqConfigWrite =
                fScanRequirements.copy(ignoredFrequencies = ignoredFrequenciesList)

            // The configuration payload is these three values in this order: start frequency, step
            // width, number of steps. They are written together as one integer array.
            val standardWriteRequest =
                listOf<Int>(
                    fScanReqConfigWrite.startFrequency,
                    fScanReqConfigWrite.stepWidth,
                    fScanReqConfigWrite.numberOfSteps
                )

            // Enable service notification
            workflowStepList.add(
                AddNotification(
                    this@FrequencyScanOnConnectedDevice, fscCharacteristic
                )
            )

            // Announces the configuration opcode on the control characteristic before the
            // configuration values are written to the data characteristic in the next step.
            workflowStepList.add(
                WriteConfigControlOPCodeFrequencyScan(
                    this@FrequencyScanOnConnectedDevice, fscCharacteristic, FrequencyScanProtocolAccess.OP_CODE_CONFIG,
                    REQUEST_TYPE.INTEGER, REQUEST_TYPE.INTEGER
                )
            )
            // Writes the three configuration values to fsdCharacteristic. The response it is given
            // is the return opcode echoing OP_CODE_CONFIG with SUCCESS, received on
            // fscCharacteristic.
            workflowStepList.add(
                WriteAndReceiveAsyncValues(
                    this@FrequencyScanOnConnectedDevice,
                    fsdCharacteristic,
                    standardWriteRequest,
                    REQUEST_TYPE.INTEGER_ARRAY,
                    fscCharacteristic,
                    ControlCharacteristicResponse(
                        FrequencyScanProtocolAccess.OP_CODE_RETURN,
                        FrequencyScanProtocolAccess.OP_CODE_CONFIG,
                        FrequencyScanProtocolAccess.SUCCESS
                    ), REQUEST_TYPE.OPCODE,
                    false
                )
            )

            //send command to get ignored frequency set
            workflowStepList.add(
                WriteValueOnConnectedDevice(
                    this@FrequencyScanOnConnectedDevice,
                    fscCharacteristic,
                    FrequencyScanProtocolAccess.OP_CODE_IGNORE_FREQUENCIES,
                    REQUEST_TYPE.INTEGER,
                    REQUEST_TYPE.INTEGER
                )
            )

            // Sends the padded list, which always has at least 16 entries, as an integer array
            // after the OP_CODE_IGNORE_FREQUENCIES opcode.
            workflowStepList.add(
                WriteAndReceiveAsyncValues(
                    this@FrequencyScanOnConnectedDevice,
                    fsdCharacteristic,
                    fScanReqConfigWrite.ignoredFrequencies,
                    REQUEST_TYPE.INTEGER_ARRAY,
                    fscCharacteristic,
                    ControlCharacteristicResponse(
                        FrequencyScanProtocolAccess.OP_CODE_RETURN,
                        FrequencyScanProtocolAccess.OP_CODE_IGNORE_FREQUENCIES,
                        FrequencyScanProtocolAccess.SUCCESS
                    ), REQUEST_TYPE.OPCODE,
                    false
                )
            )

            //send command to get number of frequencies to find
            workflowStepList.add(
                WriteValueOnConnectedDevice(
                    this@FrequencyScanOnConnectedDevice,
                    fscCharacteristic,
                    FrequencyScanProtocolAccess.OP_CODE_NUMBER_OF_FREQUENCIES,
                    REQUEST_TYPE.INTEGER,
                    REQUEST_TYPE.INTEGER
                )
            )
            // Unlike the other payloads, numberOfFrequenciesToFind is written as a single INTEGER
            // rather than an array.
            workflowStepList.add(
                WriteAndReceiveAsyncValues(
                    this@FrequencyScanOnConnectedDevice,
                    fsdCharacteristic,
                    fScanReqConfigWrite.numberOfFrequenciesToFind,
                    REQUEST_TYPE.INTEGER,
                    fscCharacteristic,
                    ControlCharacteristicResponse(
                        FrequencyScanProtocolAccess.OP_CODE_RETURN,
                        FrequencyScanProtocolAccess.OP_CODE_NUMBER_OF_FREQUENCIES,
                        FrequencyScanProtocolAccess.SUCCESS
                    ), REQUEST_TYPE.OPCODE,
                    false
                )
            )

            //start scan
            workflowStepList.add(
                WriteAndReceiveAsyncValues(
                    this@FrequencyScanOnConnectedDevice,
                    fscCharacteristic,
                    FrequencyScanProtocolAccess.OP_CODE_START_SCAN,
                    REQUEST_TYPE.INTEGER,
                    fscCharacteristic,
                    ControlCharacteristicResponse(
                        FrequencyScanProtocolAccess.OP_CODE_RETURN,
                        FrequencyScanProtocolAccess.OP_CODE_START_SCAN,
                        FrequencyScanProtocolAccess.SUCCESS
                    ), REQUEST_TYPE.OPCODE,
                    false
                )
            )

            //read result of scan
            workflowStepList.add(
                ReadValueOnConnectedDevice(
                    this@FrequencyScanOnConnectedDevice,
                    fsdCharacteristic,
                    REQUEST_TYPE.INTEGER_ARRAY,
                    optional = false
                )
            )

            //request the AGC values of the found frequencies
            workflowStepList.add(
                WriteAndReceiveAsyncValues(
                    this@FrequencyScanOnConnectedDevice,
                    fscCharacteristic,
                    FrequencyScanProtocolAccess.OP_CODE_AGC_VALUES,
                    REQUEST_TYPE.INTEGER,
                    fscCharacteristic,
                    ControlCharacteristicResponse(
                        FrequencyScanProtocolAccess.OP_CODE_RETURN,
                        FrequencyScanProtocolAccess.OP_CODE_AGC_VALUES,
                        FrequencyScanProtocolAccess.SUCCESS
                    ), REQUEST_TYPE.OPCODE,
                    false
                )
            )

            // Read after opcode 8; onFinish takes the value that follows the opcode 8 response as
            // the AGC values.
            workflowStepList.add(
                ReadValueOnConnectedDevice(
                    this@FrequencyScanOnConnectedDevice,
                    fsdCharacteristic,
                    REQUEST_TYPE.INTEGER_ARRAY,
                    optional = false
                )
            )

            // Disable service notification
            workflowStepList.add(
                RemoveNotification(
                    this@FrequencyScanOnConnectedDevice, fscCharacteristic
                )
            )
        }

    }

    /**
     * Builds the scan result from the results gathered by the steps, pings the Supervisor with it,
     * and only then hands over to the base onFinish.
     */
    override fun onFinish(data: InformationContainer) {

        // These defaults are what gets reported when no start-scan response is found. In that case
        // the code is 0.
        var scanSuccess = 0
        // Stays empty when no value follows the start-scan response.
        var foundFrequencies: Array<Int?> = arrayOf()
        // Stays empty when no value follows the AGC response.
        var frequenciesAGC: Array<Int?> = arrayOf()

        //As responses may repeat themselves, only the distinct GATT responses are looked at.
        //The value read after a control response is the payload belonging to it.
        results.filter {
            // Only GATT responses are kept. distinct then merges entries that compare equal, so
            // index counts positions in this filtered, de-duplicated list and not in results.
            it.data is GattResponse
        }.distinct().forEachIndexed { index, result ->
            if (result.data is GattResponse && result.data.value is ControlCharacteristicResponse) {
                // Only one branch exists, and it repeats the type check above, so every entry that
                // reaches it is a control response.
                when {
                    result.data.value is ControlCharacteristicResponse -> {
                        val requestedOpCode =
                            result.data.value.requestedOpCode
                        // Responses to the other opcodes (configuration, ignored frequencies,
                        // number of frequencies) match neither branch and leave the result
                        // unchanged.
                        when (requestedOpCode) {
                            // Opcode 4 (start scan): its response code becomes scanSuccess, and
                            // the value after it becomes the found frequencies.
                            FrequencyScanProtocolAccess.OP_CODE_START_SCAN -> {
                                // Holds the response code the device returned for the start-scan
                                // opcode, whatever that code is.
                                scanSuccess =
                                    result.data.value.response
                                //get send response payload
                                if (results.filter {
                                        // The filtered list is rebuilt the same way, so index + 1
                                        // points at the entry directly after this response. For
                                        // example, with 5 entries and the response at index 4, the
                                        // check 5 > 5 fails and foundFrequencies stays empty.
                                        it.data is GattResponse
                                    }.distinct().size > index + 1) {
                                    (results.filter {
                                        it.data is GattResponse
                                    }.distinct()[index+1]).data.let {
                                        // The following entry is used only if it carries a
                                        // GattValue. A second control response in that position
                                        // leaves foundFrequencies empty.
                                        if (it is GattResponse && it.value is GattValue) {
                                            // The value is cast to an array of nullable Ints,
                                            // matching the INTEGER_ARRAY read queued after the
                                            // start-scan step.
                                            foundFrequencies =
                                                it.value.value as Array<Int?>
                                        }
                                    }
                                }
                            }
                            // Opcode 8 (AGC values): the value read after it becomes the AGC
                            // values.
                            FrequencyScanProtocolAccess.OP_CODE_AGC_VALUES -> {
                                // Uses the same look-ahead as the start-scan branch. If the AGC
                                // response is the last entry, frequenciesAGC stays empty.
                                if (results.filter {
                                        it.data is GattResponse
                                    }.distinct().size > index + 1) {
                                    (results.filter {
                                        it.data is GattResponse
                                    }.distinct()[index+1]).data.let {
                                        //take the read AGC values
                                        if (it is GattResponse && it.value is GattValue) {
                                            // Takes the payload of the INTEGER_ARRAY read queued
                                            // after the OP_CODE_AGC_VALUES step.
                                            frequenciesAGC =
                                                it.value.value as Array<Int?>
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // The response is built from the status code, the found frequencies and their AGC values.
        // These come from separate reads, so the two arrays are not checked against each other for
        // length.
        val frequencyScanResponse = FrequencyScanResponse(
            scanSuccess,
            foundFrequencies,
            frequenciesAGC
        )

        // The result goes out as a RETURN status carrying the JSON-encoded FrequencyScanResponse.
        Supervisor.ping(
            InformationContainer(
                StatusCode.RETURN,
                Json.encodeToString(frequencyScanResponse)
            )
        )

        // The base onFinish is called only after the Supervisor has been pinged with the scan
        // result.
        super.onFinish(data)
    }

}
