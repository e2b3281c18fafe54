/*
 * Bonding advertisement for SKP devices with no link data, so the three link fields are always
 * passed as null.
 */
package com.lordetro.ewd_communication.model.advertisement

import android.bluetooth.BluetoothDevice

/**
 * The null link values are left out of the JSON, and toString prints them as null.
 */
class SKPBondingAdvertisement(
    override val frameTimestamp: Long,
    override val device: BluetoothDevice,
    override val completeLocalName: String?,
    override val companyID: Int,
    override val bleInterface: Int?,
    override val payloadType: Int?,
    override val serviceAdapterId: Int?,

) :
    BondingAdvertisement(frameTimestamp, device, completeLocalName, companyID, bleInterface, payloadType, serviceAdapterId,linkColour = null, linkName = null, numberOfLinks = null)
