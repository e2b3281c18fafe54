/*
 * Advertisement for a bonding-capable device, adding link colour, link name and an unsupported
 * flag. As a data class it gets generated equals and hashCode over all constructor properties, and
 * these replace the base's address-only versions. getJson repeats the base fields, adds the device
 * address and long name, and fills defaults for absent link data.
 */
package de.zenririo.sennheiser.winapp.bleplugin.model.advertisement

import android.bluetooth.BluetoothDevice
import org.json.JSONObject

data class BondingAdvertisement(
    override val frameTimestamp: Long,
    override val device: BluetoothDevice,
    override val completeLocalName: String?,
    override val companyID: Int,
    override val bleInterface: Int?,
    override val payloadType: Int?,
    override val serviceAdapterId: Int?,
    val linkColour: Int?,
    val linkName: String?,
    val unsupported: Boolean?,
) : Advertisement(frameTimestamp, device, completeLocalName, companyID, bleInterface, payloadType, serviceAdapterId) {
    override fun getJson(): JSONObject {
        return JSONObject().apply {
            // The Bluetooth address is sent under the key deviceUUID.
            put("deviceUUID", device?.address)
            put("frameTimestamp", frameTimestamp)
            put("companyID", companyID)
            put("bleInterfaceVersion", bleInterface)
            put("payloadType", payloadType)
            put("serviceAdapterId", serviceAdapterId)
            // A missing link name becomes "-", so the key is always present; for example, a null
            // linkName yields "linkName": "-".
            if (this@BondingAdvertisement.linkName != null) {
                put("linkName", linkName)
            } else {
                put("linkName", "-")
            }
            // An absent colour is sent as 0 and an absent unsupported flag as false, so consumers
            // always see both keys.
            if (linkColour != null) {
                put("linkColour", linkColour)
            } else {
                put("linkColour", 0)
            }
            if (unsupported != null) {
                put("unsupported", unsupported)
            } else {
                put("unsupported", false)
            }
            // A null name drops the deviceLongName key, because JSONObject removes null mappings.
            put("deviceLongName", this@BondingAdvertisement.completeLocalName)
        }
    }

    /**
     * Unlike the base text, this includes the address and link fields but omits serviceAdapterId.
     */
    override fun toString(): String {
        return "Advertisement(" +
                "address='${this.device?.address}', " +
                "name='${this.completeLocalName}', " +
                "company='${this.companyID}', " +
                "bleInterface='$bleInterface', " +
                "payloadType='$payloadType', " +
                "linkColour='$linkColour', " +
                "linkName='$linkName', " +
                "unsupported='$unsupported' )"
    }
}
