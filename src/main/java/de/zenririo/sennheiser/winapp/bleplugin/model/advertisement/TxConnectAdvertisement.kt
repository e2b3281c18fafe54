/*
 * Holds one decoded BLE advertisement frame from a transmitter, pairing the BluetoothDevice it
 * came from with a set of optional status readings such as frequency, channel, battery and version
 * numbers. The shared base fields are passed up to Advertisement, while the extra readings stay on
 * this class. getJson turns the whole record into a JSONObject for callers to pass on, and
 * toString gives a readable line. equals and hashCode compare every constructor property, so each
 * frame's timestamp takes part in identity.
 */
package de.zenririo.sennheiser.winapp.bleplugin.model.advertisement

import android.bluetooth.BluetoothDevice

import org.json.JSONException
import org.json.JSONObject

/**
 * Because equals, hashCode and toString are written out below, Kotlin generates none of its own
 * for them, though copy and componentN are still generated. Every extra field is nullable, so a
 * frame that lacked a reading can still be built with null in its place.
 */
data class TxConnectAdvertisement(
    override val frameTimestamp: Long,
    override val device: BluetoothDevice,
    override val completeLocalName: String?,
    override val companyID: Int,
    override val bleInterface: Int?,
    override val payloadType: Int?,
    override val serviceAdapterId: Int?,
    val ewdDeviceId: Int?,
    val carrierFrequency: Int?,
    val channel: Int?,
    val capsuleType: Int?,
    val muteSwitchPosition: Int?,
    val errorCode: Int?,
    val phantomPower: Boolean?,
    val framingMode: Boolean?,
    val batteryType: Boolean?,
    val batteryStatus: Boolean?,
    val audioClip: Boolean?,
    val capsuleAvailable: Boolean?,
    val batteryLevel: Int?,
    val batteryRemainingTime: Int?,
    val frequencyVariant: String?,
    val stepSize: Int?,
    val frequencyRange: String?,
    val mainVersion: Int?,
    val majorVersion: Int?,
    val minorVersion: Int?,
    val rfPower: Int?,
) : Advertisement(
    frameTimestamp,
    device,
    completeLocalName,
    companyID,
    bleInterface,
    payloadType,
    serviceAdapterId,
) {
    /**
     * Builds a fresh object on each call, with the base fields first and then the transmitter
     * readings. With org.json, putting a null value removes the key, so any null field is absent
     * from the result rather than present as JSON null. Readers must treat a missing key as
     * unknown.
     */
    @Throws(JSONException::class)
    override fun getJson(): JSONObject {
        val obj = JSONObject()
        // The device's hardware address goes out under deviceUUID. Further down, completeLocalName
        // goes out as deviceLongName, and bleInterface is written above as bleInterfaceVersion, so
        // not all JSON keys match the property names.
        obj.put("deviceUUID", device?.address)
        obj.put("frameTimestamp", frameTimestamp)
        obj.put("companyID", companyID)
        obj.put("bleInterfaceVersion", bleInterface)
        obj.put("payloadType", payloadType)
        obj.put("serviceAdapterId", serviceAdapterId)
        obj.put("ewdDeviceId", ewdDeviceId)
        obj.put("carrierFrequency", carrierFrequency)
        obj.put("channel", channel)
        obj.put("capsuleType", capsuleType)
        obj.put("muteSwitchPosition", muteSwitchPosition)
        obj.put("errorCode", errorCode)
        obj.put("phantomPower", phantomPower)
        obj.put("framingMode", framingMode)
        obj.put("batteryType", batteryType)
        obj.put("batteryStatus", batteryStatus)
        obj.put("audioClip", audioClip)
        obj.put("capsuleAvailable", capsuleAvailable)
        obj.put("batteryLevel", batteryLevel)
        obj.put("batteryRemainingTime", batteryRemainingTime)
        obj.put("frequencyVariant", frequencyVariant)
        obj.put("stepSize", stepSize)
        obj.put("frequencyRange", frequencyRange)
        obj.put("mainVersion", mainVersion)
        obj.put("majorVersion", majorVersion)
        obj.put("minorVersion", minorVersion)
        obj.put("rfPower", rfPower)
        obj.put("deviceLongName", completeLocalName)
        return obj
    }

    /**
     * Lists the device address and name followed by the readings. frameTimestamp and
     * serviceAdapterId are not written, so two frames that differ only in those print the same
     * text.
     */
    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("Advertisement(")
        sb.append("address='${device?.address}', ")
        sb.append("name='${completeLocalName}', ")
        sb.append("company='${companyID}', ")
        sb.append("bleInterface='${bleInterface}', ")
        sb.append("payloadType='${payloadType}', ")
        sb.append("ewdDeviceId='${ewdDeviceId}', ")
        sb.append("carrierFrequency='${carrierFrequency}', ")
        sb.append("channel='${channel}', ")
        sb.append("capsuleType='${capsuleType}', ")
        sb.append("muteSwitchPosition='${muteSwitchPosition}', ")
        sb.append("errorCode='${errorCode}', ")
        sb.append("phantomPower='${phantomPower}', ")
        sb.append("framingMode='${framingMode}', ")
        sb.append("batteryType='${batteryType}', ")
        sb.append("batteryStatus='${batteryStatus}', ")
        sb.append("audioClip='${audioClip}', ")
        sb.append("capsuleAvailable='${capsuleAvailable}', ")
        sb.append("batteryLevel='${batteryLevel}', ")
        sb.append("batteryRemainingTime='${batteryRemainingTime}', ")
        sb.append("frequencyVariant='${frequencyVariant}', ")
        sb.append("stepSize='${stepSize}', ")
        sb.append("frequencyRange='${frequencyRange}', ")
        sb.append("mainVersion='${mainVersion}', ")
        sb.append("majorVersion='${majorVersion}', ")
        sb.append("minorVersion='${minorVersion}', ")
        sb.append("rfPower='${rfPower}', ")
        return sb.toString()
    }

    /**
     * Checks identity first, then type, then every constructor property one by one, returning
     * false on the first mismatch. The base class's equals is not consulted. Because
     * frameTimestamp is compared, two frames with identical readings from the same device but
     * stamped with different times are unequal, so sets or maps keyed by this type keep both.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TxConnectAdvertisement) return false
        if (frameTimestamp != other.frameTimestamp) return false
        if (device != other.device) return false
        if (completeLocalName != other.completeLocalName) return false
        if (companyID != other.companyID) return false
        if (bleInterface != other.bleInterface) return false
        if (payloadType != other.payloadType) return false
        if (serviceAdapterId != other.serviceAdapterId) return false
        if (ewdDeviceId != other.ewdDeviceId) return false
        if (carrierFrequency != other.carrierFrequency) return false
        if (channel != other.channel) return false
        if (capsuleType != other.capsuleType) return false
        if (muteSwitchPosition != other.muteSwitchPosition) return false
        if (errorCode != other.errorCode) return false
        if (phantomPower != other.phantomPower) return false
        if (framingMode != other.framingMode) return false
        if (batteryType != other.batteryType) return false
        if (batteryStatus != other.batteryStatus) return false
        if (audioClip != other.audioClip) return false
        if (capsuleAvailable != other.capsuleAvailable) return false
        if (batteryLevel != other.batteryLevel) return false
        if (batteryRemainingTime != other.batteryRemainingTime) return false
        if (frequencyVariant != other.frequencyVariant) return false
        if (stepSize != other.stepSize) return false
        if (frequencyRange != other.frequencyRange) return false
        if (mainVersion != other.mainVersion) return false
        if (majorVersion != other.majorVersion) return false
        if (minorVersion != other.minorVersion) return false
        if (rfPower != other.rfPower) return false

        return true
    }

    /**
     * Folds the same properties that equals compares, in the same order, so equal objects yield
     * equal hashes. Each step multiplies by 31 and adds the next field's hash, counting null as 0.
     * Int overflow simply wraps around.
     */
    override fun hashCode(): Int {
        // Long.hashCode mixes the high and low 32 bits. For a timestamp of 5 the start value is 5,
        // and if the device hash were 7, the next step gives 31 * 5 + 7 = 162.
        var result = frameTimestamp.hashCode()
        result = 31 * result + (device?.hashCode() ?: 0)
        result = 31 * result + (completeLocalName?.hashCode() ?: 0)
        // companyID is a non-null Int, so it is added directly, since an Int's hash is its own
        // value.
        result = 31 * result + companyID
        result = 31 * result + (bleInterface?.hashCode() ?: 0)
        result = 31 * result + (payloadType?.hashCode() ?: 0)
        result = 31 * result + (serviceAdapterId?.hashCode() ?: 0)
        result = 31 * result + (ewdDeviceId?.hashCode() ?: 0)
        result = 31 * result + (carrierFrequency?.hashCode() ?: 0)
        result = 31 * result + (channel?.hashCode() ?: 0)
        result = 31 * result + (capsuleType?.hashCode() ?: 0)
        result = 31 * result + (muteSwitchPosition?.hashCode() ?: 0)
        result = 31 * result + (errorCode?.hashCode() ?: 0)
        result = 31 * result + (phantomPower?.hashCode() ?: 0)
        result = 31 * result + (framingMode?.hashCode() ?: 0)
        result = 31 * result + (batteryType?.hashCode() ?: 0)
        result = 31 * result + (batteryStatus?.hashCode() ?: 0)
        result = 31 * result + (audioClip?.hashCode() ?: 0)
        result = 31 * result + (capsuleAvailable?.hashCode() ?: 0)
        result = 31 * result + (batteryLevel?.hashCode() ?: 0)
        result = 31 * result + (batteryRemainingTime?.hashCode() ?: 0)
        result = 31 * result + (frequencyVariant?.hashCode() ?: 0)
        result = 31 * result + (stepSize?.hashCode() ?: 0)
        result = 31 * result + (frequencyRange?.hashCode() ?: 0)
        result = 31 * result + (mainVersion?.hashCode() ?: 0)
        result = 31 * result + (majorVersion?.hashCode() ?: 0)
        result = 31 * result + (minorVersion?.hashCode() ?: 0)
        result = 31 * result + (rfPower?.hashCode() ?: 0)
        return result
    }
}
