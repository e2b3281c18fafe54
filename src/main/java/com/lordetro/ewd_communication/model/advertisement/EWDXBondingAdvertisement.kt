/*
 * Marks a bonding advertisement as the EWDX kind and inherits the link fields, JSON and text
 * output of the generic bonding class unchanged.
 */
package com.lordetro.ewd_communication.model.advertisement

import android.bluetooth.BluetoothDevice

/**
 * It is open, so it can be subclassed, and equality still compares runtime class first, then
 * address.
 */
open class EWDXBondingAdvertisement(
    override val frameTimestamp: Long,
    override val device: BluetoothDevice,
    override val completeLocalName: String?,
    override val companyID: Int,
    override val bleInterface: Int?,
    override val payloadType: Int?,
    override val serviceAdapterId: Int?,
    override val linkColour: Int?,
    override val linkName: String?,
    override val numberOfLinks: Int?,

) : BondingAdvertisement(
    frameTimestamp,
    device,
    completeLocalName,
    companyID,
    bleInterface,
    payloadType,
    serviceAdapterId,
    linkColour,
    linkName,
    numberOfLinks
)
