/*
 * Base model for the fields read from one received BLE advertisement, giving each subclass a
 * shared identity, JSON form and text form. Identity rests on the device address alone. Two
 * advertisements of the same concrete class from one device therefore count as equal even when
 * their timestamps or payloads differ, and they collapse to one entry in hash-based sets or maps.
 */
package com.lordetro.ewd_communication.model.advertisement

import android.bluetooth.BluetoothDevice
import org.json.JSONObject

/*
 * Represents an advertising data set that was received from a BLE advertisement packet.
 */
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

        // Comparing runtime classes keeps, for example, a bonding advertisement and a DFU
        // advertisement from the same address unequal, and a null argument gives false.
        if (javaClass != other?.javaClass) {
            return false
        }

        if (device.address == (other as Advertisement).device.address) {
            return true
        }

        return false
    }
    /**
     * Hashes the address only, matching equals.
     */
    override fun hashCode(): Int {
        return device.address.hashCode()
    }

    open fun getJson(): JSONObject {
        val advertisementJson = JSONObject()
        // Basic information from advertisement
        advertisementJson.put("frameTimestamp", frameTimestamp)
        advertisementJson.put("companyID", companyID)
        advertisementJson.put("bleInterfaceVersion", bleInterface)
        advertisementJson.put("payloadType", payloadType)
        advertisementJson.put("serviceAdapterId", serviceAdapterId)
        return advertisementJson
    }
    override fun toString(): String {
        return "Advertisement(name='$completeLocalName', company='$companyID', bleInterface='$bleInterface', payloadType='$payloadType', serviceAdapterId='$serviceAdapterId')"
    }
}
