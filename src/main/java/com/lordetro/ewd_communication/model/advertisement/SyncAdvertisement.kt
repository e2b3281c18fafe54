/*
 * Holds one received BLE advertisement frame plus its ewdDeviceId, and renders it as JSON or as a
 * readable string. equals and hashCode both use all eight constructor values, so equal instances
 * always hash alike. toString prints only some of them.
 */
package com.lordetro.ewd_communication.model.advertisement

import android.bluetooth.BluetoothDevice

import org.json.JSONException
import org.json.JSONObject

data class SyncAdvertisement(
    override val frameTimestamp: Long,
    override val device: BluetoothDevice,
    override val completeLocalName: String?,
    override val companyID: Int,
    override val bleInterface: Int?,
    override val payloadType: Int?,
    override val serviceAdapterId: Int?,
    val ewdDeviceId: Int?
): Advertisement(
    frameTimestamp,
    device,
    completeLocalName,
    companyID,
    bleInterface,
    payloadType,
    serviceAdapterId
) {

    /**
     * Builds a new JSONObject on each call. In org.json, putting a null value removes the key, so
     * null fields are left out rather than written as null.
     */
    @Throws(JSONException::class)
    override fun getJson(): JSONObject {
        return JSONObject().apply {
            // JSON keys differ from property names: the address goes under deviceUUID,
            // bleInterface under bleInterfaceVersion and completeLocalName under deviceLongName.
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
     * frameTimestamp and serviceAdapterId are not printed, so frames that differ only in those
     * produce the same text.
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
        sb.append('\'')
        return sb.toString()
    }

    /**
     * An object can equal only another SyncAdvertisement, and only when every field matches,
     * including frameTimestamp.
     */
    override fun equals(other:Any?):Boolean
    {
        if(this === other) return true
        if(other !is SyncAdvertisement) return false

        return (this.frameTimestamp == other.frameTimestamp) &&
                (this.device == other.device) &&
                (this.completeLocalName == other.completeLocalName) &&
                (this.companyID == other.companyID) &&
                (this.bleInterface == other.bleInterface) &&
                (this.payloadType == other.payloadType) &&
                (this.serviceAdapterId == other.serviceAdapterId) &&
                (this.ewdDeviceId == other.ewdDeviceId)
    }

    override fun hashCode(): Int{
        var result = frameTimestamp.hashCode()
        // Each step computes 31 * previous + fieldHash, and a null field adds 0. For example,
        // frameTimestamp 5 hashes to 5, and this line then gives 155 + the device hash.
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
