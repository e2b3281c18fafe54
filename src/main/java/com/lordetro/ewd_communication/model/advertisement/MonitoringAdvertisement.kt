package com.lordetro.ewd_communication.model.advertisement

import android.bluetooth.BluetoothDevice

/*
 * Represents an advertising data set that was received from a BLE advertisement packet.
 */
abstract class MonitoringAdvertisement(
    override val frameTimestamp: Long,
    override val device: BluetoothDevice,
    override val completeLocalName: String?,
    override val companyID: Int,
    override val bleInterface: Int?,
    override val payloadType: Int?,
    override val serviceAdapterId: Int?,
) : Advertisement(frameTimestamp, device, completeLocalName, companyID, bleInterface, payloadType, serviceAdapterId)
