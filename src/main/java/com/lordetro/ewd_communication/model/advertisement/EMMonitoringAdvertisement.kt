/*
 * Holds one decoded BLE monitoring advertisement: the shared frame fields are passed up to
 * MonitoringAdvertisement, and the class adds nullable receiver (rx) and transmitter (tx) state,
 * battery, RF and version fields. getJson flattens most of these fields into a JSONObject, and
 * toString gives a shorter log line. equals and hashCode are written by hand so that the two
 * BooleanArray status fields compare by content. The generated data-class versions would compare
 * those arrays by reference instead.
 */
package com.lordetro.ewd_communication.model.advertisement

import android.bluetooth.BluetoothDevice
import org.json.JSONObject

/**
 * Every field past the base ones is nullable, so a missing value stays null rather than getting a
 * default. rxStatus and txStatus are kept as raw BooleanArrays next to the separate rx and tx
 * Boolean flags. Nothing in this class links the arrays to the flags.
 */
data class EMMonitoringAdvertisement(
    override val frameTimestamp: Long,
    override val device: BluetoothDevice,
    override val completeLocalName: String?,
    override val companyID: Int,
    override val bleInterface: Int?,
    override val payloadType: Int?,
    override val serviceAdapterId: Int?,
    val customerUUID: Int?,
    val carrierFrequency: Int?,
    val channel: Int?,
    val rxStatus: BooleanArray?,
    val rxMuteLock: Boolean?,
    val rxKeyLock: Boolean?,
    val rxRFLink: Boolean?,
    val rxAudioClip: Boolean?,
    val rxAudioMute: Boolean?,
    val rxEMMenuEditing: Boolean?,
    val rxFWCorrupt: Boolean?,
    val rxLiveTxView: Boolean?,
    val txDeviceId: Int?,
    val txCapsuleType: Int?,
    val txRFPower: Int?,
    val txBatteryLevel: Int?,
    val txBatteryRemainingTime: Int?,
    val txStatus: BooleanArray?,
    val txPhantomPower: Boolean?,
    val txLinkDensityMode: Boolean?,
    val txBatteryType: Boolean?,
    val txBatteryStatus: Boolean?,
    val txAudioClip: Boolean?,
    val txCapsuleAvailable: Boolean?,
    val rxMainVersion: Int?,
    val rxMajorVersion: Int?,
    val rxMinorVersion: Int?,
    val txMainVersion: Int?,
    val txMajorVersion: Int?,
    val txMinorVersion: Int?
) : MonitoringAdvertisement(
    frameTimestamp,
    device,
    completeLocalName,
    companyID,
    bleInterface,
    payloadType,
    serviceAdapterId
) {
    /**
     * Builds a fresh JSONObject on each call, and some keys differ from the property names. The
     * rxStatus, txStatus and serviceAdapterId fields are never written. With org.json, putting a
     * null value removes the key rather than storing JSON null, so any field that is null is
     * simply absent from the output.
     */
    override fun getJson(): JSONObject {
        val jsonObj = JSONObject()
        // The device's Bluetooth address is written under the key "deviceUUID", and bleInterface
        // appears two lines below as "bleInterfaceVersion".
        jsonObj.put("deviceUUID", device?.address)
        jsonObj.put("frameTimestamp", frameTimestamp)
        jsonObj.put("companyID", companyID)
        jsonObj.put("bleInterfaceVersion", bleInterface)
        jsonObj.put("payloadType", payloadType)
        jsonObj.put("customerUUID", customerUUID)
        jsonObj.put("carrierFrequency", carrierFrequency)
        jsonObj.put("channel", channel)
        jsonObj.put("rxMuteLock", rxMuteLock)
        jsonObj.put("rxKeyLock", rxKeyLock)
        jsonObj.put("rxRFLink", rxRFLink)
        jsonObj.put("rxAudioClip", rxAudioClip)
        jsonObj.put("rxAudioMute", rxAudioMute)
        jsonObj.put("rxEMMenuEditing", rxEMMenuEditing)
        jsonObj.put("rxFWCorrupt", rxFWCorrupt)
        jsonObj.put("rxLiveTxView", rxLiveTxView)
        jsonObj.put("txDeviceId", txDeviceId)
        jsonObj.put("txCapsuleType", txCapsuleType)
        jsonObj.put("txRFPower", txRFPower)
        jsonObj.put("txBatteryLevel", txBatteryLevel)
        jsonObj.put("txBatteryRemainingTime", txBatteryRemainingTime)
        jsonObj.put("txPhantomPower", txPhantomPower)
        jsonObj.put("txLinkDensityMode", txLinkDensityMode)
        jsonObj.put("txBatteryType", txBatteryType)
        jsonObj.put("txBatteryStatus", txBatteryStatus)
        jsonObj.put("txAudioClip", txAudioClip)
        jsonObj.put("txCapsuleAvailable", txCapsuleAvailable)
        // The six version parts are written as separate integer keys rather than joined into one
        // version string.
        jsonObj.put("rxMainVersion", rxMainVersion)
        jsonObj.put("rxMajorVersion", rxMajorVersion)
        jsonObj.put("rxMinorVersion", rxMinorVersion)
        jsonObj.put("txMainVersion", txMainVersion)
        jsonObj.put("txMajorVersion", txMajorVersion)
        jsonObj.put("txMinorVersion", txMinorVersion)
        // completeLocalName is published as "deviceLongName" and is the last key added.
        jsonObj.put("deviceLongName", completeLocalName)

        return jsonObj
    }

    /**
     * Covers only the base fields plus the customer, channel, tx device/capsule/RF/battery values
     * and the two status arrays. The individual flags and version numbers are left out. The label
     * is the fixed word "Advertisement", not the class name.
     */
    override fun toString(): String {
        return "Advertisement(address='${device?.address}', " +
                "name='${completeLocalName}', " +
                "company='${companyID}', " +
                "bleInterface='${bleInterface}', " +
                "payloadType='${payloadType}', " +
                "customerUUID='${customerUUID}', " +
                "carrierFrequency='${carrierFrequency}', " +
                "channel='${channel}', " +
                "rxStatus='${rxStatus?.toList()}', " +
                "txDeviceId='${txDeviceId}', " +
                "txCapsuleType='${txCapsuleType}', " +
                "txRFPower='${txRFPower}', " +
                "txBatteryLevel='${txBatteryLevel}', " +
                "txBatteryRemainingTime='${txBatteryRemainingTime}', " +
                "txStatus='${txStatus?.toList()}')"
    }

    /**
     * Compares every constructor field, including serviceAdapterId, which getJson leaves out.
     * Plain fields use == and the arrays use contentEquals, so two copies built from the same
     * frame are equal even when they hold separate array instances.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EMMonitoringAdvertisement) return false

        if (frameTimestamp != other.frameTimestamp) return false
        if (device != other.device) return false
        if (completeLocalName != other.completeLocalName) return false
        if (companyID != other.companyID) return false
        if (bleInterface != other.bleInterface) return false
        if (payloadType != other.payloadType) return false
        if (serviceAdapterId != other.serviceAdapterId) return false
        if (customerUUID != other.customerUUID) return false
        if (carrierFrequency != other.carrierFrequency) return false
        if (channel != other.channel) return false
        // Kotlin's nullable contentEquals treats two null arrays as equal. It treats one null and
        // one non-null array as unequal, and otherwise compares the elements by position.
        if (!rxStatus.contentEquals(other.rxStatus)) return false
        if (rxMuteLock != other.rxMuteLock) return false
        if (rxKeyLock != other.rxKeyLock) return false
        if (rxRFLink != other.rxRFLink) return false
        if (rxAudioClip != other.rxAudioClip) return false
        if (rxAudioMute != other.rxAudioMute) return false
        if (rxEMMenuEditing != other.rxEMMenuEditing) return false
        if (rxFWCorrupt != other.rxFWCorrupt) return false
        if (rxLiveTxView != other.rxLiveTxView) return false
        if (txDeviceId != other.txDeviceId) return false
        if (txCapsuleType != other.txCapsuleType) return false
        if (txRFPower != other.txRFPower) return false
        if (txBatteryLevel != other.txBatteryLevel) return false
        if (txBatteryRemainingTime != other.txBatteryRemainingTime) return false
        if (!txStatus.contentEquals(other.txStatus)) return false
        if (txPhantomPower != other.txPhantomPower) return false
        if (txLinkDensityMode != other.txLinkDensityMode) return false
        if (txBatteryType != other.txBatteryType) return false
        if (txBatteryStatus != other.txBatteryStatus) return false
        if (txAudioClip != other.txAudioClip) return false
        if (txCapsuleAvailable != other.txCapsuleAvailable) return false
        if (rxMainVersion != other.rxMainVersion) return false
        if (rxMajorVersion != other.rxMajorVersion) return false
        if (rxMinorVersion != other.rxMinorVersion) return false
        if (txMainVersion != other.txMainVersion) return false
        if (txMajorVersion != other.txMajorVersion) return false
        if (txMinorVersion != other.txMinorVersion) return false

        return true
    }

    /**
     * Folds each field into the running value as 31 * result + fieldHash, in the same field order
     * as equals. Int overflow simply wraps. Any null field adds 0. For example, starting from
     * result 1 with a null completeLocalName gives 31.
     */
    override fun hashCode(): Int {
        // Long.hashCode XORs the high and low 32-bit halves, so a timestamp of 5L hashes to 5.
        var result = frameTimestamp.hashCode()
        result = 31 * result + device.hashCode()
        result = 31 * result + (completeLocalName?.hashCode() ?: 0)
        result = 31 * result + companyID.hashCode()
        result = 31 * result + (bleInterface?.hashCode() ?: 0)
        result = 31 * result + (payloadType?.hashCode() ?: 0)
        result = 31 * result + (serviceAdapterId?.hashCode() ?: 0)
        result = 31 * result + (customerUUID?.hashCode() ?: 0)
        result = 31 * result + (carrierFrequency?.hashCode() ?: 0)
        result = 31 * result + (channel?.hashCode() ?: 0)
        // contentHashCode keeps hashCode consistent with the contentEquals check in equals. Two
        // distinct arrays holding [true, false] produce the same hash.
        result = 31 * result + (rxStatus?.contentHashCode() ?: 0)
        result = 31 * result + (rxMuteLock?.hashCode() ?: 0)
        result = 31 * result + (rxKeyLock?.hashCode() ?: 0)
        result = 31 * result + (rxRFLink?.hashCode() ?: 0)
        result = 31 * result + (rxAudioClip?.hashCode() ?: 0)
        result = 31 * result + (rxAudioMute?.hashCode() ?: 0)
        result = 31 * result + (rxEMMenuEditing?.hashCode() ?: 0)
        result = 31 * result + (rxFWCorrupt?.hashCode() ?: 0)
        result = 31 * result + (rxLiveTxView?.hashCode() ?: 0)
        result = 31 * result + (txDeviceId?.hashCode() ?: 0)
        result = 31 * result + (txCapsuleType?.hashCode() ?: 0)
        result = 31 * result + (txRFPower?.hashCode() ?: 0)
        result = 31 * result + (txBatteryLevel?.hashCode() ?: 0)
        result = 31 * result + (txBatteryRemainingTime?.hashCode() ?: 0)
        result = 31 * result + (txStatus?.contentHashCode() ?: 0)
        result = 31 * result + (txPhantomPower?.hashCode() ?: 0)
        result = 31 * result + (txLinkDensityMode?.hashCode() ?: 0)
        result = 31 * result + (txBatteryType?.hashCode() ?: 0)
        result = 31 * result + (txBatteryStatus?.hashCode() ?: 0)
        result = 31 * result + (txAudioClip?.hashCode() ?: 0)
        result = 31 * result + (txCapsuleAvailable?.hashCode() ?: 0)
        result = 31 * result + (rxMainVersion?.hashCode() ?: 0)
        result = 31 * result + (rxMajorVersion?.hashCode() ?: 0)
        result = 31 * result + (rxMinorVersion?.hashCode() ?: 0)
        result = 31 * result + (txMainVersion?.hashCode() ?: 0)
        result = 31 * result + (txMajorVersion?.hashCode() ?: 0)
        // txMinorVersion is folded in last, so a change to any field, including this one, changes
        // the final result.
        result = 31 * result + (txMinorVersion?.hashCode() ?: 0)
        return result
    }
}
