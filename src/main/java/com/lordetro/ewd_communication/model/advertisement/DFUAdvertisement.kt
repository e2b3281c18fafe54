/*
 * Advertisement model for DFU mode that adds a device id to the shared fields and writes it into
 * its JSON and text output.
 */
package com.lordetro.ewd_communication.model.advertisement

import android.bluetooth.BluetoothDevice
import org.json.JSONObject

/**
 * As a data class whose base equals can be overridden, it gets generated equals and hashCode over
 * all eight constructor properties. Unlike other advertisements, two DFU frames from one address
 * differ when their timestamps differ.
 */
data class DFUAdvertisement(
    override val frameTimestamp: Long,
    override val device: BluetoothDevice,
    override val completeLocalName: String?,
    override val companyID: Int,
    override val bleInterface: Int?,
    override val payloadType: Int?,
    override val serviceAdapterId: Int?,
    val ewdDeviceId: Int?
): Advertisement(frameTimestamp, device, completeLocalName, companyID, bleInterface, payloadType, serviceAdapterId) {

    override fun getJson(): JSONObject {
        val advertisementJson = JSONObject()
        advertisementJson.put("deviceUUID", device?.address)
        advertisementJson.put("frameTimestamp", frameTimestamp)
        advertisementJson.put("companyID",companyID)
        advertisementJson.put("bleInterfaceVersion", bleInterface)
        advertisementJson.put("payloadType", payloadType)
        advertisementJson.put("serviceAdapterId", serviceAdapterId)
        advertisementJson.put("ewdDeviceId", ewdDeviceId)
        // Uses the same deviceLongName key as the bonding JSON.
        advertisementJson.put("deviceLongName", completeLocalName)

        return advertisementJson
    }

    override fun toString(): String {
        return "Advertisement(address='${device?.address}', name='$completeLocalName', company='$companyID', bleInterface='$bleInterface', payloadType='$payloadType', ewdDeviceId='$ewdDeviceId', "
    }
}
