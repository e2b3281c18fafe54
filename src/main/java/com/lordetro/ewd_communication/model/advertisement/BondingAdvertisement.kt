/*
 * Extends the base advertisement with the link colour, link name and link count of bonding
 * packets, and writes all fields into one flat JSON object. Equality and hashing are inherited, so
 * two bonding advertisements of one class from one address stay equal whatever their link data.
 * The EM, EWDX and SKP bonding classes reuse this JSON and text output unchanged.
 */
package com.lordetro.ewd_communication.model.advertisement

import android.bluetooth.BluetoothDevice
import org.json.JSONObject

/*
 * Represents an advertising data set that was received from a BLE advertisement packet.
 */
open class BondingAdvertisement(
    override val frameTimestamp: Long,
    override val device: BluetoothDevice,
    override val completeLocalName: String?,
    override val companyID: Int,
    override val bleInterface: Int?,
    override val payloadType: Int?,
    override val serviceAdapterId: Int?,
    open val linkColour: Int?,
    open val linkName: String?,
    open val numberOfLinks: Int?,

) : Advertisement(frameTimestamp, device, completeLocalName, companyID, bleInterface, payloadType, serviceAdapterId){

    /**
     * Builds the object from scratch instead of calling the base version, so a key added to the
     * base getJson appears here only if it is also added here.
     */
    override fun getJson(): JSONObject {
        val advertisementJson = JSONObject()
        // Basic information from advertisement
        advertisementJson.put("deviceUUID", device?.address)
        advertisementJson.put("frameTimestamp", frameTimestamp)
        advertisementJson.put("companyID",companyID)
        advertisementJson.put("bleInterfaceVersion", bleInterface)
        advertisementJson.put("payloadType", payloadType)
        advertisementJson.put("serviceAdapterId", serviceAdapterId)
        // Bonding data link specific information
        advertisementJson.put("linkName", linkName)
        advertisementJson.put("linkColour", linkColour)
        // The local name goes under deviceLongName rather than a key named after the property.
        advertisementJson.put("deviceLongName", completeLocalName)
        advertisementJson.put("numberOfLinks", numberOfLinks)
        return advertisementJson
    }

    override fun toString(): String {
        return "Advertisement(address='${device?.address}', name='$completeLocalName', company='$companyID', bleInterface='$bleInterface', payloadType='$payloadType', linkColour='$linkColour', linkName='$linkName', numberOfLinks='$numberOfLinks')"
    }
}
