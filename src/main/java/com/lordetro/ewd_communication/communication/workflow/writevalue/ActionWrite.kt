/*
 * Writes one value to a GATT characteristic as a workflow action. The configured request type
 * decides how the value is converted before BLEService.writeCharacteristic is called, and the
 * response flag is passed through unchanged. After the write is issued, the input goes on to the
 * base action handling.
 */
package com.lordetro.ewd_communication.communication.workflow.writevalue

import com.lordetro.ewd_communication.BLEService
import com.lordetro.ewd_communication.LogHelper
import com.lordetro.ewd_communication.communication.REQUEST_TYPE
import com.lordetro.ewd_communication.communication.workflow.base.ActionWorkflow
import com.lordetro.ewd_communication.communication.workflow.base.BaseWorkflow
import com.lordetro.ewd_communication.communication.workflow.base.WriteGattAction
import com.lordetro.ewd_communication.model.InformationContainer
import java.nio.charset.Charset

/**
 * this Action Class is used to write a value to a BLE GATT characteristic
 */
class ActionWrite(
    override val motherWorkflow: BaseWorkflow,
    override val characteristic: String,
    override val value: Any,
    override val typeOfWriteValue: REQUEST_TYPE,
    override val response: Boolean = true,
) : ActionWorkflow(motherWorkflow), WriteGattAction {

    /**
     * this method is based to its super method and adds our
     * message transmission to the BLE device
     */
    override fun onExecute(data: InformationContainer) {
        // Each branch picks the writeCharacteristic overload that matches the converted type; a
        // failed conversion throws before any write and before super.onExecute.
        when(typeOfWriteValue) {
            REQUEST_TYPE.STRING -> {
                // Text is encoded with the platform default charset, so the bytes sent depend on
                // the device setting.
                val stringAsByte = value.toString().toByteArray(Charset.defaultCharset())
                LogHelper.logWorkflowMessage(this, "ACTION WRITE CHARACTERISTIC: $characteristic and value: $value")
                BLEService.writeCharacteristic(characteristic, stringAsByte, response)
            }
            REQUEST_TYPE.INTEGER -> {
                // Conversion goes through the text form, so 42L becomes 42, while "4.2" or "abc"
                // throw NumberFormatException.
                val intValue = value.toString().toInt()
                LogHelper.logWorkflowMessage(this, "ACTION WRITE CHARACTERISTIC: $characteristic and value: $intValue")
                BLEService.writeCharacteristic(characteristic, intValue, response)
            }
            REQUEST_TYPE.BOOLEAN -> {
                // Only the Boolean true or the exact string "1" give true; "true", 1 and anything
                // else give false.
                val booleanValue = (value == true || value == "1")
                LogHelper.logWorkflowMessage(this, "ACTION WRITE CHARACTERISTIC: $characteristic and value: $booleanValue")
                BLEService.writeCharacteristic(characteristic, booleanValue, response)
            }
            REQUEST_TYPE.INTEGER_ARRAY -> {
                @Suppress("UNCHECKED_CAST")
                val intArray = if ((value as? List<Int>)?.isNotEmpty() == true) value as List<Int> else null
                LogHelper.logWorkflowMessage(this, "ACTION WRITE CHARACTERISTIC: $characteristic and value: $intArray")
                BLEService.writeCharacteristic(characteristic, intArray, response)
            }
            REQUEST_TYPE.BYTE_ARRAY -> {
                // The cast throws ClassCastException for other types and smart-casts value to
                // ByteArray for the call below.
                value as ByteArray
                LogHelper.logWorkflowMessage(this, "ACTION WRITE CHARACTERISTIC: $characteristic and value: $value")
                BLEService.writeCharacteristic(characteristic, value, response)
            }
            else -> {
                // Any other request type is sent as default-charset text bytes, the same way as
                // STRING.
                val byteString = value.toString().toByteArray(Charset.defaultCharset())
                LogHelper.logWorkflowMessage(this, "ACTION WRITE CHARACTERISTIC: $characteristic and value: $byteString")
                BLEService.writeCharacteristic(characteristic, byteString, response)
            }
        }
        super.onExecute(data)
    }

}
