/*
 * Holds one decoded monitoring advertisement from a Bluetooth device: the shared header fields are
 * passed up to MonitoringAdvertisement, and the many nullable rx- and tx-prefixed status values
 * live only here. getJson flattens the fields into a JSONObject, toString gives a short summary
 * for logs, and equals and hashCode are written out by hand over every constructor property. The
 * three methods read the same immutable values and need no call order. equals and hashCode must
 * list the same properties, or equal objects could hash differently and break hash-based
 * collections.
 */
package com.lordetro.ewd_communication.model.advertisement

import android.bluetooth.BluetoothDevice
import org.json.JSONObject

/**
 * Declares the header properties with override and hands them to the superclass constructor, so
 * the same values are reachable through either type. Because equals, hashCode and toString are
 * overridden, the data class generates only copy and the componentN functions.
 */
data class EKMonitoringAdvertisement (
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
    val rxMuteLock: Boolean?,
    val rxKeyLock: Boolean?,
    val rxRFLink: Boolean?,
    val rxAudioClip: Boolean?,
    val rxAudioMute: Boolean?,
    val rxEMMenuEditing: Boolean?,
    val rxFWCorrupt: Boolean?,
    val rxLiveTxView: Boolean?,
    val rxHeadphoneConnected: Boolean?,
    val rxBatteryType: Boolean?,
    val rxBatteryStatus: Boolean?,
    val rxUsbConnected: Boolean?,
    val rxUsbCharging: Boolean?,
    val rxBatteryLevel: Int?,
    val rxBatteryRemainingTime: Int?,
    val rxMainVersion: Int?,
    val rxMajorVersion: Int?,
    val rxMinorVersion: Int?,
    val txDeviceId: Int?,
    val txCapsuleType: Int?,
    val txRFPower: Int?,
    val txBatteryLevel: Int?,
    val txBatteryRemainingTime: Int?,
    val txPhantomPower: Boolean?,
    val txLinkDensityMode: Boolean?,
    val txBatteryType: Boolean?,
    val txBatteryStatus: Boolean?,
    val txAudioClip: Boolean?,
    val txCapsuleAvailable: Boolean?,
    val txMicAndLineDetect: Boolean?,
    val txMainLinkEncryption: Boolean?,
    val txSdCardInserted: Boolean?,
    val txSdCardBusy: Boolean?,
    val txSdCardFormatting: Boolean?,
    val txAudioRecording: Boolean?,
    val txMainVersion: Int?,
    val txMajorVersion: Int?,
    val txMinorVersion: Int?,
    val txRecordingIndex: Int?,
    val txRecordingRemainTime: Int?,
    val txProgress: Int?,
    val txRecordingErrorCode: Int?
) : MonitoringAdvertisement(
    frameTimestamp, device, completeLocalName,
    companyID, bleInterface, payloadType, serviceAdapterId
) {
    // Builds a fresh JSONObject on each call, and never reuses one between calls. Some keys do not
    // match the property names, so anything that reads this JSON depends on the exact key strings
    // written here.
    override fun getJson(): JSONObject = JSONObject().apply {
        // The device's hardware address string is stored under the key "deviceUUID".
        put("deviceUUID", device?.address)
        // frameTimestamp and companyID are non-null, so these two keys are always present.
        put("frameTimestamp", frameTimestamp)
        put("companyID", companyID)
        put("bleInterfaceVersion", bleInterface)
        // Nullable values such as this Int? go through put(String, Object); with org.json, a null
        // value removes the key or leaves it out, so a missing key means the field was null.
        put("payloadType", payloadType)
        put("customerUUID", customerUUID)
        put("carrierFrequency", carrierFrequency)
        put("channel", channel)
        put("rxMuteLock", rxMuteLock)
        put("rxKeyLock", rxKeyLock)
        put("rxRFLink", rxRFLink)
        put("rxAudioClip", rxAudioClip)
        put("rxAudioMute", rxAudioMute)
        put("rxEMMenuEditing", rxEMMenuEditing)
        put("rxFWCorrupt", rxFWCorrupt)
        // The key "txLiveTxView" carries the rxLiveTxView property; changing either side alone
        // would break readers that expect this pairing.
        put("txLiveTxView", rxLiveTxView)
        put("rxHeadphoneConnected", rxHeadphoneConnected)
        put("rxBatteryType", rxBatteryType)
        put("rxBatteryStatus", rxBatteryStatus)
        put("rxUsbConnected", rxUsbConnected)
        put("rxUsbCharging", rxUsbCharging)
        put("rxBatteryLevel", rxBatteryLevel)
        put("rxBatteryRemainingTime", rxBatteryRemainingTime)
        // The tx numeric fields come after all the rx fields, in the same order used by the
        // constructor.
        put("txDeviceId", txDeviceId)
        put("txCapsuleType", txCapsuleType)
        put("txRFPower", txRFPower)
        put("txBatteryLevel", txBatteryLevel)
        put("txBatteryRemainingTime", txBatteryRemainingTime)
        put("txPhantomPower", txPhantomPower)
        put("txLinkDensityMode", txLinkDensityMode)
        put("txBatteryType", txBatteryType)
        put("txBatteryStatus", txBatteryStatus)
        put("txAudioClip", txAudioClip)
        put("txCapsuleAvailable", txCapsuleAvailable)
        put("txMicAndLineDetect", txMicAndLineDetect)
        put("txMainLinkEncryption", txMainLinkEncryption)
        put("txSdCardInserted", txSdCardInserted)
        put("txSdCardBusy", txSdCardBusy)
        put("txSdCardFormatting", txSdCardFormatting)
        put("txAudioRecording", txAudioRecording)
        // The rx and tx version triples are written after the tx flags, not where they appear in
        // the constructor.
        put("rxMainVersion", rxMainVersion)
        put("rxMajorVersion", rxMajorVersion)
        put("rxMinorVersion", rxMinorVersion)
        put("txMainVersion", txMainVersion)
        put("txMajorVersion", txMajorVersion)
        put("txMinorVersion", txMinorVersion)
        // completeLocalName is written as "deviceLongName", so the advertised name appears under a
        // different key than the property.
        put("deviceLongName", completeLocalName)
        put("txRecordingIndex", txRecordingIndex)
        put("txRecordingRemainTime", txRecordingRemainTime)
        put("txProgress", txProgress)
        put("txRecordingErrorCode", txRecordingErrorCode)
    }

    // Summarises only the address, name, header values, customerUUID, carrierFrequency, channel
    // and five tx numeric fields; the Boolean flags and version numbers are left out. Null values
    // print as the text null inside the quotes.
    override fun toString(): String = StringBuilder().run {
        append("Advertisement(")
        append("address='${device?.address}', ")
        append("name='$completeLocalName', ")
        append("company='$companyID', ")
        append("bleInterface='$bleInterface', ")
        append("payloadType='$payloadType', ")
        append("customerUUID='$customerUUID', ")
        append("carrierFrequency='$carrierFrequency', ")
        append("channel='$channel', ")
        append("txDeviceId='$txDeviceId', ")
        append("txCapsuleType='$txCapsuleType', ")
        append("txRFPower='$txRFPower', ")
        append("txBatteryLevel='$txBatteryLevel', ")
        append("txBatteryRemainingTime='$txBatteryRemainingTime', ")
        // Inside run the receiver is the StringBuilder, so this toString() is the builder's own
        // and does not call the enclosing toString again.
        toString()
    }

    // Covers every constructor property, including the inherited header fields, so two objects are
    // equal only when all of them match.
    override fun equals(other: Any?): Boolean {
        // Returns early when both references point to the same object, which skips the long run of
        // field checks.
        if (this === other) return true
        // The is check smart-casts other to EKMonitoringAdvertisement, which is what lets the
        // lines below read other's fields without a cast.
        if (other !is EKMonitoringAdvertisement) return false
        // frameTimestamp is part of equality, so two frames with identical content but different
        // timestamps are not equal.
        if (frameTimestamp != other.frameTimestamp) return false
        if (device != other.device) return false
        if (completeLocalName != other.completeLocalName) return false
        if (companyID != other.companyID) return false
        if (bleInterface != other.bleInterface) return false
        if (payloadType != other.payloadType) return false
        // serviceAdapterId takes part in equality and hashing even though getJson does not write
        // it.
        if (serviceAdapterId != other.serviceAdapterId) return false
        if (customerUUID != other.customerUUID) return false
        if (carrierFrequency != other.carrierFrequency) return false
        if (channel != other.channel) return false
        if (rxMuteLock != other.rxMuteLock) return false
        if (rxKeyLock != other.rxKeyLock) return false
        if (rxRFLink != other.rxRFLink) return false
        if (rxAudioClip != other.rxAudioClip) return false
        if (rxAudioMute != other.rxAudioMute) return false
        if (rxEMMenuEditing != other.rxEMMenuEditing) return false
        if (rxFWCorrupt != other.rxFWCorrupt) return false
        if (rxLiveTxView != other.rxLiveTxView) return false
        if (rxHeadphoneConnected != other.rxHeadphoneConnected) return false
        if (rxBatteryType != other.rxBatteryType) return false
        if (rxBatteryStatus != other.rxBatteryStatus) return false
        if (rxUsbConnected != other.rxUsbConnected) return false
        if (rxUsbCharging != other.rxUsbCharging) return false
        if (rxBatteryLevel != other.rxBatteryLevel) return false
        if (rxBatteryRemainingTime != other.rxBatteryRemainingTime) return false
        if (rxMainVersion != other.rxMainVersion) return false
        if (rxMajorVersion != other.rxMajorVersion) return false
        if (rxMinorVersion != other.rxMinorVersion) return false
        if (txDeviceId != other.txDeviceId) return false
        if (txCapsuleType != other.txCapsuleType) return false
        if (txRFPower != other.txRFPower) return false
        if (txBatteryLevel != other.txBatteryLevel) return false
        if (txBatteryRemainingTime != other.txBatteryRemainingTime) return false
        if (txPhantomPower != other.txPhantomPower) return false
        if (txLinkDensityMode != other.txLinkDensityMode) return false
        if (txBatteryType != other.txBatteryType) return false
        if (txBatteryStatus != other.txBatteryStatus) return false
        if (txAudioClip != other.txAudioClip) return false
        if (txCapsuleAvailable != other.txCapsuleAvailable) return false
        if (txMicAndLineDetect != other.txMicAndLineDetect) return false
        if (txMainLinkEncryption != other.txMainLinkEncryption) return false
        if (txSdCardInserted != other.txSdCardInserted) return false
        if (txSdCardBusy != other.txSdCardBusy) return false
        if (txSdCardFormatting != other.txSdCardFormatting) return false
        if (txAudioRecording != other.txAudioRecording) return false
        if (txMainVersion != other.txMainVersion) return false
        if (txMajorVersion != other.txMajorVersion) return false
        if (txMinorVersion != other.txMinorVersion) return false
        if (txRecordingIndex != other.txRecordingIndex) return false
        if (txRecordingRemainTime != other.txRecordingRemainTime) return false
        if (txProgress != other.txProgress) return false
        if (txRecordingErrorCode != other.txRecordingErrorCode) return false
        // Reached only when every one of the comparisons above found equal values.
        return true
    }

    // Folds the same properties in the same order as equals, using result = 31 * result + h for
    // each one. Equal objects therefore always produce equal hashes.
    override fun hashCode(): Int {
        // Long.hashCode xors the high and low 32-bit halves, so a timestamp of 5 gives 5, and the
        // next step computes 31 * 5 + device.hashCode().
        var result = frameTimestamp.hashCode()
        // device is non-null, so it is hashed without a null fallback.
        result = 31 * result + device.hashCode()
        // A null property adds 0. A null and a value whose hash is 0 give the same step, but
        // equals still tells them apart.
        result = 31 * result + (completeLocalName?.hashCode() ?: 0)
        result = 31 * result + companyID.hashCode()
        result = 31 * result + (bleInterface?.hashCode() ?: 0)
        result = 31 * result + (payloadType?.hashCode() ?: 0)
        result = 31 * result + (serviceAdapterId?.hashCode() ?: 0)
        result = 31 * result + (customerUUID?.hashCode() ?: 0)
        result = 31 * result + (carrierFrequency?.hashCode() ?: 0)
        result = 31 * result + (channel?.hashCode() ?: 0)
        // A Boolean hashes to 1231 for true and 1237 for false, so a null, true or false
        // rxMuteLock adds 0, 1231 or 1237 at this step.
        result = 31 * result + (rxMuteLock?.hashCode() ?: 0)
        result = 31 * result + (rxKeyLock?.hashCode() ?: 0)
        result = 31 * result + (rxRFLink?.hashCode() ?: 0)
        result = 31 * result + (rxAudioClip?.hashCode() ?: 0)
        result = 31 * result + (rxAudioMute?.hashCode() ?: 0)
        result = 31 * result + (rxEMMenuEditing?.hashCode() ?: 0)
        result = 31 * result + (rxFWCorrupt?.hashCode() ?: 0)
        result = 31 * result + (rxLiveTxView?.hashCode() ?: 0)
        result = 31 * result + (rxHeadphoneConnected?.hashCode() ?: 0)
        result = 31 * result + (rxBatteryType?.hashCode() ?: 0)
        result = 31 * result + (rxBatteryStatus?.hashCode() ?: 0)
        result = 31 * result + (rxUsbConnected?.hashCode() ?: 0)
        result = 31 * result + (rxUsbCharging?.hashCode() ?: 0)
        result = 31 * result + (rxBatteryLevel?.hashCode() ?: 0)
        result = 31 * result + (rxBatteryRemainingTime?.hashCode() ?: 0)
        result = 31 * result + (rxMainVersion?.hashCode() ?: 0)
        result = 31 * result + (rxMajorVersion?.hashCode() ?: 0)
        result = 31 * result + (rxMinorVersion?.hashCode() ?: 0)
        result = 31 * result + (txDeviceId?.hashCode() ?: 0)
        result = 31 * result + (txCapsuleType?.hashCode() ?: 0)
        result = 31 * result + (txRFPower?.hashCode() ?: 0)
        result = 31 * result + (txBatteryLevel?.hashCode() ?: 0)
        result = 31 * result + (txBatteryRemainingTime?.hashCode() ?: 0)
        result = 31 * result + (txPhantomPower?.hashCode() ?: 0)
        result = 31 * result + (txLinkDensityMode?.hashCode() ?: 0)
        result = 31 * result + (txBatteryType?.hashCode() ?: 0)
        result = 31 * result + (txBatteryStatus?.hashCode() ?: 0)
        result = 31 * result + (txAudioClip?.hashCode() ?: 0)
        result = 31 * result + (txCapsuleAvailable?.hashCode() ?: 0)
        result = 31 * result + (txMicAndLineDetect?.hashCode() ?: 0)
        result = 31 * result + (txMainLinkEncryption?.hashCode() ?: 0)
        result = 31 * result + (txSdCardInserted?.hashCode() ?: 0)
        result = 31 * result + (txSdCardBusy?.hashCode() ?: 0)
        result = 31 * result + (txSdCardFormatting?.hashCode() ?: 0)
        result = 31 * result + (txAudioRecording?.hashCode() ?: 0)
        result = 31 * result + (txMainVersion?.hashCode() ?: 0)
        result = 31 * result + (txMajorVersion?.hashCode() ?: 0)
        result = 31 * result + (txMinorVersion?.hashCode() ?: 0)
        result = 31 * result + (txRecordingIndex?.hashCode() ?: 0)
        result = 31 * result + (txRecordingRemainTime?.hashCode() ?: 0)
        result = 31 * result + (txProgress?.hashCode() ?: 0)
        result = 31 * result + (txRecordingErrorCode?.hashCode() ?: 0)
        // Int multiplication wraps silently on overflow, which is expected here and only spreads
        // the bits of the result.
        return result
    }
}
