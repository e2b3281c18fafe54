/*
 * Defines an immutable snapshot of one live-view advertisement from a transmitter, as received
 * over Bluetooth LE. The common header fields (timestamp, device, name, company, interface,
 * payload type, service adapter) are passed through to the Advertisement base class. Every
 * transmitter-specific field is nullable, so a value that was not decoded stays null instead of
 * getting a default. getJson flattens the snapshot into a JSON object, and toString gives a
 * log-friendly text form. equals and hashCode compare and hash exactly the same set of properties,
 * so the object can be used as a set element or map key.
 */
package com.lordetro.ewd_communication.model.advertisement

import android.bluetooth.BluetoothDevice
import org.json.JSONObject

/**
 * Holds one decoded advertisement frame. The seven overridden header properties go to the
 * Advertisement constructor unchanged, and the remaining properties belong only to this subclass.
 * No fields are checked or range-limited here, so any value the decoder produced, null included,
 * is stored exactly as given.
 */
data class TxLiveViewAdvertisement(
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
    val muteSwitchPosition: Boolean?,
    val errorCode: Int?,
    val phantomPower: Boolean?,
    val linkDensityMode: Boolean?,
    val micAndLineDetect: Boolean?,
    val mainLinkEncryption: Boolean?,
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
    val keyLock: Boolean?,
    val ledStatus: Boolean?,
    val liveTxView: Boolean?,
    val muteConfig: Int?,
    val lowCut: Int?,
    val trim: Int?,
    val cableEmulation: Int?
) : Advertisement(frameTimestamp, device, completeLocalName, companyID, bleInterface, payloadType, serviceAdapterId) {

    /**
     * Builds a new JSONObject on each call and adds one key per property, so changes to the
     * returned object never affect this advertisement. With org.json, putting a null value removes
     * the key, so any field that is null here is missing from the result rather than present as
     * JSON null.
     */
    override fun getJson(): JSONObject {
        val json = JSONObject()
        // The Bluetooth hardware address of the device is written under the key "deviceUUID", and
        // the device object itself is not serialized.
        json.put("deviceUUID", device.address)
        json.put("frameTimestamp", frameTimestamp)
        json.put("companyID", companyID)
        // The JSON key "bleInterfaceVersion" differs from the property name bleInterface, so
        // consumers must look for that key.
        json.put("bleInterfaceVersion", bleInterface)
        json.put("payloadType", payloadType)
        json.put("serviceAdapterId", serviceAdapterId)
        json.put("ewdDeviceId", ewdDeviceId)
        json.put("carrierFrequency", carrierFrequency)
        json.put("channel", channel)
        json.put("capsuleType", capsuleType)
        json.put("muteSwitchPosition", muteSwitchPosition)
        json.put("errorCode", errorCode)
        json.put("phantomPower", phantomPower)
        json.put("linkDensityMode", linkDensityMode)
        json.put("micAndLineDetect", micAndLineDetect)
        json.put("mainLinkEncryption", mainLinkEncryption)
        json.put("batteryType", batteryType)
        json.put("batteryStatus", batteryStatus)
        json.put("audioClip", audioClip)
        json.put("capsuleAvailable", capsuleAvailable)
        json.put("batteryLevel", batteryLevel)
        json.put("batteryRemainingTime", batteryRemainingTime)
        json.put("frequencyVariant", frequencyVariant)
        json.put("stepSize", stepSize)
        json.put("frequencyRange", frequencyRange)
        json.put("mainVersion", mainVersion)
        json.put("majorVersion", majorVersion)
        json.put("minorVersion", minorVersion)
        json.put("rfPower", rfPower)
        // completeLocalName is output under the key "deviceLongName"; if the advertisement had no
        // name, this key is absent.
        json.put("deviceLongName", completeLocalName)
        json.put("keyLock", keyLock)
        json.put("ledStatus", ledStatus)
        json.put("liveTxView", liveTxView)
        json.put("muteConfig", muteConfig)
        json.put("lowCut", lowCut)
        json.put("trim", trim)
        json.put("cableEmulation", cableEmulation)
        // Key order in the returned object is not guaranteed, so consumers should look values up
        // by name rather than by position.
        return json
    }

    /**
     * Lists the address, header fields and transmitter fields in a fixed order for logging.
     * frameTimestamp and serviceAdapterId are not included, so two frames that differ only in
     * those fields give the same text.
     */
    override fun toString(): String {
        return StringBuilder().apply {
            // The prefix reads "Advertisement(" instead of the subclass name, so log lines from
            // this type look like those of the base form.
            append("Advertisement(address='${device.address}', ")
            append("name='$completeLocalName', ")
            append("company='$companyID', ")
            append("bleInterface='$bleInterface', ")
            append("payloadType='$payloadType', ")
            append("ewdDeviceId='$ewdDeviceId', ")
            append("carrierFrequency='$carrierFrequency', ")
            append("channel='$channel', ")
            append("capsuleType='$capsuleType', ")
            append("muteSwitchPosition='$muteSwitchPosition', ")
            append("errorCode='$errorCode', ")
            append("phantomPower='$phantomPower', ")
            append("linkDensityMode='$linkDensityMode', ")
            append("micAndLineDetect='$micAndLineDetect', ")
            append("mainLinkEncryption='$mainLinkEncryption', ")
            append("batteryType='$batteryType', ")
            append("batteryStatus='$batteryStatus', ")
            append("audioClip='$audioClip', ")
            append("capsuleAvailable='$capsuleAvailable', ")
            append("batteryLevel='$batteryLevel', ")
            append("batteryRemainingTime='$batteryRemainingTime', ")
            append("frequencyVariant='$frequencyVariant', ")
            append("stepSize='$stepSize', ")
            append("frequencyRange='$frequencyRange', ")
            append("mainVersion='$mainVersion', ")
            append("majorVersion='$majorVersion', ")
            append("minorVersion='$minorVersion', ")
            append("rfPower='$rfPower', ")
            append("keyLock='$keyLock', ")
            append("ledStatus='$ledStatus', ")
            append("liveTxView='$liveTxView', ")
            append("muteConfig='$muteConfig', ")
            append("lowCut='$lowCut', ")
            append("trim='$trim', ")
            // Each value, including null, is quoted by string templating, so a missing field
            // appears as 'null'.
            append("cableEmulation='$cableEmulation', ")
        }.toString()
    }

    /**
     * Two advertisements are equal only if every constructor property matches, frameTimestamp
     * included. Repeated frames from the same transmitter with the same content are therefore
     * still distinct objects if their timestamps differ.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // An object of any other Advertisement subclass, or of the base type, never equals this
        // one, even when the shared header fields match.
        if (other !is TxLiveViewAdvertisement) return false
        if (frameTimestamp != other.frameTimestamp) return false
        // Relies on BluetoothDevice's own equality for the device comparison.
        if (device != other.device) return false
        // The nullable properties are compared with Kotlin's !=, which is null-safe: two nulls
        // count as equal, and null never equals a non-null value.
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
        if (linkDensityMode != other.linkDensityMode) return false
        if (micAndLineDetect != other.micAndLineDetect) return false
        if (mainLinkEncryption != other.mainLinkEncryption) return false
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
        if (keyLock != other.keyLock) return false
        if (ledStatus != other.ledStatus) return false
        if (liveTxView != other.liveTxView) return false
        if (muteConfig != other.muteConfig) return false
        if (lowCut != other.lowCut) return false
        if (trim != other.trim) return false
        if (cableEmulation != other.cableEmulation) return false

        return true
    }

    /**
     * Combines the same properties that equals checks, in declaration order, with the usual
     * multiply-by-31 scheme, so equal objects always have equal hashes. For example, a
     * frameTimestamp of 5 hashes to 5, and the next step gives 31 * 5 plus the device hash.
     */
    override fun hashCode(): Int {
        var result = frameTimestamp.hashCode()
        result = 31 * result + device.hashCode()
        // A null property adds 0, while on the JVM a Boolean adds 1231 for true or 1237 for false.
        // Because a null and a false Boolean give different hashes, a frame with an undecoded
        // Boolean field hashes differently from one where the same field is false.
        result = 31 * result + (completeLocalName?.hashCode() ?: 0)
        result = 31 * result + companyID.hashCode()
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
        result = 31 * result + (linkDensityMode?.hashCode() ?: 0)
        result = 31 * result + (micAndLineDetect?.hashCode() ?: 0)
        result = 31 * result + (mainLinkEncryption?.hashCode() ?: 0)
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
        result = 31 * result + (keyLock?.hashCode() ?: 0)
        result = 31 * result + (ledStatus?.hashCode() ?: 0)
        result = 31 * result + (liveTxView?.hashCode() ?: 0)
        result = 31 * result + (muteConfig?.hashCode() ?: 0)
        result = 31 * result + (lowCut?.hashCode() ?: 0)
        result = 31 * result + (trim?.hashCode() ?: 0)
        result = 31 * result + (cableEmulation?.hashCode() ?: 0)
        // Int overflow in the repeated multiply and add wraps around silently. Any 32-bit value,
        // negatives included, is a valid result, and callers must not treat the hash as an
        // ordering.
        return result
    }
}
