/*
 * Holds one decoded monitoring advertisement from a transmitter. It combines the common frame
 * fields, which are handed to MonitoringAdvertisement, with a flat set of nullable transmitter
 * readings and flags. Callers build it with every value already parsed, and the class only exposes
 * those values. getJson maps them to a JSONObject, toString prints a short subset, and equals and
 * hashCode compare and hash the full field set so instances behave as value keys.
 */
package com.lordetro.ewd_communication.model.advertisement

import android.bluetooth.BluetoothDevice
import org.json.JSONObject

/**
 * The explicit overrides below replace the equals, hashCode and toString a data class would
 * generate, while copy and componentN still come from the constructor properties. The base fields
 * are both overridden here and passed to the MonitoringAdvertisement constructor, so the subclass
 * and the base receive the same values.
 */
data class SKPMonitoringAdvertisement(
    override val frameTimestamp: Long,
    override val device: BluetoothDevice,
    override val completeLocalName: String?,
    override val companyID: Int,
    override val bleInterface: Int?,
    override val payloadType: Int?,
    override val serviceAdapterId: Int?,

    // TX
    val customerUUID: Int?,
    val carrierFrequency: Int?,
    val channel: Int?,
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
    val txRecordingErrorCode: Int?,
    val txMuteSwitchPosition: Boolean?,
    val txErrorCode: Int?,
) : MonitoringAdvertisement(
    frameTimestamp = frameTimestamp,
    device = device,
    completeLocalName = completeLocalName,
    companyID = companyID,
    bleInterface = bleInterface,
    payloadType = payloadType,
    serviceAdapterId = serviceAdapterId
)
{
    // Builds a new JSONObject on each call, with one key per property. Several keys differ from
    // the property names: the device address goes under deviceUUID, completeLocalName under
    // deviceLongName and bleInterface under bleInterfaceVersion. Anything parsing this output must
    // use these keys.
    override fun getJson(): JSONObject {
        val json = JSONObject()
        // In org.json, putting a null value removes the key instead of storing JSON null. A null
        // address, or any null field below, therefore leaves its key out of the output entirely.
        json.put("deviceUUID", device?.address)
        json.put("frameTimestamp", this.frameTimestamp)
        json.put("deviceLongName", this.completeLocalName)
        json.put("companyID", companyID)
        json.put("bleInterfaceVersion", bleInterface)
        json.put("payloadType", payloadType)
        json.put("serviceAdapterId", serviceAdapterId)

        // Transmitter keys match the property names exactly. A Boolean flag set to false is still
        // written; only null values are dropped.
        json.put("customerUUID", this.customerUUID)
        json.put("carrierFrequency", this.carrierFrequency)
        json.put("channel", this.channel)
        json.put("txDeviceId", this.txDeviceId)
        json.put("txCapsuleType", this.txCapsuleType)
        json.put("txRFPower", this.txRFPower)
        json.put("txBatteryLevel", this.txBatteryLevel)
        json.put("txBatteryRemainingTime", this.txBatteryRemainingTime)
        json.put("txPhantomPower", this.txPhantomPower)
        json.put("txLinkDensityMode", this.txLinkDensityMode)
        json.put("txBatteryType", this.txBatteryType)
        json.put("txBatteryStatus", this.txBatteryStatus)
        json.put("txAudioClip", this.txAudioClip)
        json.put("txCapsuleAvailable", this.txCapsuleAvailable)
        json.put("txMicAndLineDetect", this.txMicAndLineDetect)
        json.put("txMainLinkEncryption", this.txMainLinkEncryption)
        json.put("txSdCardInserted", this.txSdCardInserted)
        json.put("txSdCardBusy", this.txSdCardBusy)
        json.put("txSdCardFormatting", this.txSdCardFormatting)
        json.put("txAudioRecording", this.txAudioRecording)
        json.put("txMainVersion", this.txMainVersion)
        json.put("txMajorVersion", this.txMajorVersion)
        json.put("txMinorVersion", this.txMinorVersion)
        json.put("txRecordingIndex", this.txRecordingIndex)
        json.put("txRecordingRemainTime", this.txRecordingRemainTime)
        json.put("txProgress", this.txProgress)
        json.put("txRecordingErrorCode", this.txRecordingErrorCode)
        json.put("txMuteSwitchPosition", this.txMuteSwitchPosition)
        json.put("txErrorCode", this.txErrorCode)

        return json
    }

    // Prints only the frame fields and the first eight transmitter values. frameTimestamp,
    // serviceAdapterId and every flag, version, recording and error field are left out, so two
    // instances that print alike may still differ under equals. A null value is rendered as the
    // text null inside the quotes.
    override fun toString(): String {
        return "Advertisement(" +
                "address='${device?.address}', " +
                "name='$completeLocalName', " +
                "company='$companyID', " +
                "bleInterface='$bleInterface', " +
                "payloadType='$payloadType', " +

                "customerUUID='$customerUUID', " +
                "carrierFrequency='$carrierFrequency', " +
                "channel='$channel', " +
                "txDeviceId='$txDeviceId', " +
                "txCapsuleType='$txCapsuleType', " +
                "txRFPower='$txRFPower', " +
                "txBatteryLevel='$txBatteryLevel', " +
                "txBatteryRemainingTime='$txBatteryRemainingTime')"
    }

    // Compares every constructor property, base and transmitter, in declaration order and returns
    // false at the first mismatch. Because frameTimestamp takes part, two frames from the same
    // device with identical readings but different timestamps are unequal. Nullable fields compare
    // with Kotlin's null-aware !=, so null matches only null.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Data classes are final, so only another SKPMonitoringAdvertisement can match; any other
        // MonitoringAdvertisement returns false here.
        if (other !is SKPMonitoringAdvertisement) return false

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
        if (txMuteSwitchPosition != other.txMuteSwitchPosition) return false
        if (txErrorCode != other.txErrorCode) return false

        return true
    }

    // Folds each field into result with the usual multiplier of 31, over exactly the fields equals
    // checks, so equal instances always hash alike. A null field contributes 0, and Int overflow
    // simply wraps.
    override fun hashCode(): Int {
        // Long.hashCode xors the high and low 32 bits. For frameTimestamp = 5 the start is 5, and
        // a device hash of 100 then gives 31 * 5 + 100 = 255.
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
        result = 31 * result + (txDeviceId?.hashCode() ?: 0)
        result = 31 * result + (txCapsuleType?.hashCode() ?: 0)
        result = 31 * result + (txRFPower?.hashCode() ?: 0)
        result = 31 * result + (txBatteryLevel?.hashCode() ?: 0)
        result = 31 * result + (txBatteryRemainingTime?.hashCode() ?: 0)
        // Boolean hashes follow java.lang.Boolean: 1231 for true and 1237 for false. A prior
        // result of 2 with txPhantomPower = true becomes 31 * 2 + 1231 = 1293, while null adds 0
        // and gives 62.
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
        result = 31 * result + (txMuteSwitchPosition?.hashCode() ?: 0)
        result = 31 * result + (txErrorCode?.hashCode() ?: 0)

        return result
    }
}
