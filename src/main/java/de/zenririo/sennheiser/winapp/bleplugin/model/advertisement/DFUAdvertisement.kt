/*
 * Models a BLE advertisement frame from a device, with an extra ewdDeviceId, and gives JSON and
 * string forms of it. Equality and hashing cover the timestamp, device, name, company, interface,
 * payload type, adapter id and device id together. The string form leaves out the timestamp and
 * the adapter id.
 */
package de.zenririo.sennheiser.winapp.bleplugin.model.advertisement

import android.bluetooth.BluetoothDevice

import org.json.JSONException
import org.json.JSONObject

data class DFUAdvertisement(
    override val frameTimestamp: Long,
    override val device: BluetoothDevice,
    override val completeLocalName: String?,
    override val companyID: Int,
    override val bleInterface: Int?,
    override val payloadType: Int?,
    override val serviceAdapterId: Int?,
    val ewdDeviceId: Int?
) : Advertisement(
    frameTimestamp,
    device,
    completeLocalName,
    companyID,
    bleInterface,
    payloadType,
    serviceAdapterId
) {

    /**
     * Each call returns a fresh JSONObject. Under org.json, a null put drops the key, so optional
     * fields appear only when they are set.
     */
    @Throws(JSONException::class)
    override fun getJson(): JSONObject {
        return JSONObject().apply {
            // The address is stored as deviceUUID, and completeLocalName is stored later as
            // deviceLongName. A JSON reader must use these key names, not the property names.
            put("deviceUUID", device?.address)
            put("frameTimestamp", frameTimestamp)
            put("companyID", companyID)
            put("bleInterfaceVersion", bleInterface)
            put("payloadType", payloadType)
            put("serviceAdapterId", serviceAdapterId)
            put("ewdDeviceId", ewdDeviceId)
            put("deviceLongName", completeLocalName)
        }
    }

    /**
     * The text ends with "', " after ewdDeviceId. frameTimestamp and serviceAdapterId are not
     * included.
     */
    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("Advertisement(")
        sb.append("address='")
        sb.append(device?.address)
        sb.append("', ")
        sb.append("name='")
        sb.append(completeLocalName)
        sb.append("', ")
        sb.append("company='")
        sb.append(companyID)
        sb.append("', ")
        sb.append("bleInterface='")
        sb.append(bleInterface)
        sb.append("', ")
        sb.append("payloadType='")
        sb.append(payloadType)
        sb.append("', ")
        sb.append("ewdDeviceId='")
        sb.append(ewdDeviceId)
        sb.append("', ")
        return sb.toString()
    }

    /**
     * Instances of other Advertisement subclasses never compare equal here, even when their field
     * values are the same.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DFUAdvertisement) return false

        return (this.frameTimestamp == other.frameTimestamp) &&
            (this.device == other.device) &&
            (this.completeLocalName == other.completeLocalName) &&
            (this.companyID == other.companyID) &&
            (this.bleInterface == other.bleInterface) &&
            (this.payloadType == other.payloadType) &&
            (this.serviceAdapterId == other.serviceAdapterId) &&
            (this.ewdDeviceId == other.ewdDeviceId)
    }

    override fun hashCode(): Int {
        var result = frameTimestamp.hashCode()
        // Fields are folded in constructor order with multiplier 31, and null fields add 0.
        // Reordering these lines changes every hash but keeps it consistent with equals.
        result = 31 * result + (device?.hashCode() ?: 0)
        result = 31 * result + (completeLocalName?.hashCode() ?: 0)
        result = 31 * result + companyID
        result = 31 * result + (bleInterface?.hashCode() ?: 0)
        result = 31 * result + (payloadType?.hashCode() ?: 0)
        result = 31 * result + (serviceAdapterId?.hashCode() ?: 0)
        result = 31 * result + (ewdDeviceId?.hashCode() ?: 0)

        return result
    }
}
