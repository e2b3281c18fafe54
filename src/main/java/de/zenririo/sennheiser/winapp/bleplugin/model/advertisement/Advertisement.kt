/*
 * Base type for parsed BLE advertisements that identifies a device by its Bluetooth address. Two
 * instances are equal only when they have the same concrete class and share that address. The hash
 * follows the address, so equality and hashing agree in sets and maps. Subclasses override the
 * fields and may extend the JSON and text forms.
 */
package de.zenririo.sennheiser.winapp.bleplugin.model.advertisement

import android.bluetooth.BluetoothDevice
import org.json.JSONObject

abstract class Advertisement(
    open val frameTimestamp: Long,
    open val device: BluetoothDevice,
    open val completeLocalName: String?,
    open val companyID: Int,
    open val bleInterface: Int?,
    open val payloadType: Int?,
    open val serviceAdapterId: Int?,
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        // Different concrete subclasses are never equal, even for the same device.
        if (other?.javaClass != this.javaClass) {
            return false
        }
        if (this.device.address == (other as Advertisement).device.address) {
            return true
        }
        return false
    }

    override fun hashCode(): Int {
        return device.address.hashCode()
    }

    /**
     * Android's JSONObject drops a key whose value is null, so a null bleInterface, payloadType or
     * serviceAdapterId leaves that key out; the address and name are not written.
     */
    open fun getJson(): JSONObject {

        return JSONObject().apply {
            put("frameTimestamp", frameTimestamp)
            put("companyID", companyID)
            put("bleInterfaceVersion", bleInterface)
            put("payloadType", payloadType)
            put("serviceAdapterId", serviceAdapterId)
        }
    }

    override fun toString(): String {
        return "Advertisement(" +
                "name='$completeLocalName', " +
                "company='$companyID', " +
                "bleInterface='$bleInterface', " +
                "payloadType='$payloadType', " +
                "serviceAdapterId='$serviceAdapterId')"
    }
}
