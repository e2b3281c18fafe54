/*
 * Converts a loosely typed value into the form that the chosen request type needs, writes it to
 * the named characteristic through BLEService, logs each write, and then passes the container on
 * to the base action. The incoming container is not inspected. Only the constructor arguments
 * decide what is written and whether the write asks for a response.
 */
package de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.writevalue

import de.zenririo.sennheiser.winapp.bleplugin.BLEService
import de.zenririo.sennheiser.winapp.bleplugin.LogHelper
import de.zenririo.sennheiser.winapp.bleplugin.communication.REQUEST_TYPE
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base.ActionWorkflow
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base.BaseWorkflow
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base.WriteGattAction
import de.zenririo.sennheiser.winapp.bleplugin.model.InformationContainer

import java.nio.charset.Charset

/**
 * response defaults to true and is passed unchanged to every writeCharacteristic call below.
 */
class ActionWrite(override val motherWorkflow: BaseWorkflow, override val characteristic: String, override val value: Any, override val typeOfWriteValue : REQUEST_TYPE, override val response: Boolean = true) : ActionWorkflow(motherWorkflow), WriteGattAction {
    override fun onExecute(data: InformationContainer) {

        when(typeOfWriteValue){
            REQUEST_TYPE.STRING -> {
                //WRITE
                val stringValue = value.toString()
                // The platform default charset does the encoding, so the bytes for non-ASCII text
                // depend on that default.
                val byteArray: ByteArray = stringValue.toByteArray(Charset.defaultCharset())
                LogHelper.logWorkflowMessage(this, "ACTION WRITE CHARACTERISTIC: $characteristic and value: $value")
                BLEService.writeCharacteristic(this.characteristic, byteArray, response)
            }
            REQUEST_TYPE.BOOLEAN -> {
                // Only Boolean true or the exact string "1" gives true; the Int 1 gives false,
                // because 1 equals neither true nor "1", and "true" as a string also gives false.
                val isChecked = value ==true || value == "1"
                LogHelper.logWorkflowMessage(this, "ACTION WRITE CHARACTERISTIC: $characteristic and value: $isChecked")
                BLEService.writeCharacteristic(this.characteristic, isChecked, response)

            }
            REQUEST_TYPE.INTEGER -> {
                // This accepts an Int or a numeric string such as "42"; a string like "4.2" or ""
                // throws NumberFormatException before any write happens.
                val intValue = value.toString().toInt()
                LogHelper.logWorkflowMessage(this, "ACTION WRITE CHARACTERISTIC: $characteristic and value: $intValue")
                BLEService.writeCharacteristic(this.characteristic, intValue, response)
            }
            REQUEST_TYPE.INTEGER_ARRAY -> {
                // A value that is not a List, or an empty list, becomes null and is still passed
                // on; the cast is unchecked, so element types are not verified.
                val arrayValue = (value as? List<Int>)?.takeIf { it.isNotEmpty() }
                LogHelper.logWorkflowMessage(this, "ACTION WRITE CHARACTERISTIC: $characteristic and value: $arrayValue")
                BLEService.writeCharacteristic(this.characteristic, arrayValue, response)
            }
            REQUEST_TYPE.BYTE_ARRAY -> {
                // A value that is not a ByteArray throws here, and the log line prints the array
                // reference, not its contents.
                val byteArrayValue = value as ByteArray
                LogHelper.logWorkflowMessage(this, "ACTION WRITE CHARACTERISTIC: $characteristic and value: $byteArrayValue")
                BLEService.writeCharacteristic(this.characteristic, byteArrayValue, response)
            }
            else -> {
                //WRITE
                val stringValue = value.toString()
                // Any other request type falls back to the same default-charset string encoding as
                // STRING.
                val bytes = stringValue.toByteArray(Charset.defaultCharset())
                LogHelper.logWorkflowMessage(this, "ACTION WRITE CHARACTERISTIC: $characteristic and value: $bytes")
                BLEService.writeCharacteristic(this.characteristic, bytes, response)
            }
        }
        // This is reached after the write in every branch unless a cast or parse above has thrown
        // first.
        super.onExecute(data)
    }

}
