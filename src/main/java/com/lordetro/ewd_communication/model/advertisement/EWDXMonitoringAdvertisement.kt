/*
 * Models one decoded EWDX monitoring advertisement as an immutable data class: the seven base
 * fields go to MonitoringAdvertisement, and the receiver-side (rx), transmitter-side (tx) and link
 * values are kept as nullable properties. getJson turns an instance into an org.json object, and
 * toString gives a shorter log line. equals and hashCode are written by hand so that the four
 * BooleanArray status fields compare by content. Every property but frameTimestamp, device and
 * companyID can be null, and each method treats null as a value of its own.
 */
package com.lordetro.ewd_communication.model.advertisement

import android.bluetooth.BluetoothDevice
import org.json.JSONObject

/**
 * The constructor takes every decoded value, and a null means that value was not set. The rx and
 * tx status arrays are kept next to the Boolean properties that sit beside them, but getJson
 * leaves the arrays out and toString leaves the Booleans out. If you add a property, you must add
 * it by hand to getJson, equals and hashCode, and to toString if it should be logged, because all
 * four override the generated versions.
 */
@Suppress("LongParameterList")
data class EWDXMonitoringAdvertisement(
    override val frameTimestamp: Long,
    override val device: BluetoothDevice,
    override val completeLocalName: String?,
    override val companyID: Int,
    override val bleInterface: Int?,
    override val payloadType: Int?,
    override val serviceAdapterId: Int?,
    val customerUUID: Int?,
    val linkIndex: Int?,
    val carrierFrequency: Int?,
    val rxStatus1: BooleanArray?,
    val rxStatus2: BooleanArray?,
    val rxMuteLock: Boolean?,
    val rxKeyLock: Boolean?,
    val rxRFLink: Boolean?,
    val rxAudioClip: Boolean?,
    val rxAudioMute: Boolean?,
    val rxEMMenuEditing: Boolean?,
    val rxFWCorrupt: Boolean?,
    val mainLinkEncryption: Boolean?,
    val linkDensityMode: Boolean?,
    val encryptionError: Boolean?,
    val rfPeak: Boolean?,
    val lowSignal: Boolean?,
    val antennaShorted: Boolean?,
    val parameterMismatch: Boolean?,
    val channelList: Int?,
    val channel: Int?,
    val rxLowCut: Int?,
    val rxTrim: Int?,
    val rxMuteType: Int?,
    val rxCableEmulation: Int?,
    val rxAutoLock: Boolean?,
    val ledConfig: Boolean?,
    val txDeviceId: Int?,
    val txCapsuleType: Int?,
    val txBatteryLevel: Int?,
    val txBatteryRemainingTime: Int?,
    val txStatus1: BooleanArray?,
    val txStatus2: BooleanArray?,
    val txPhantomPower: Boolean?,
    val txLinkDensityMode: Boolean?,
    val txBatteryType: Boolean?,
    val txBatteryStatus: Boolean?,
    val txAudioClip: Boolean?,
    val txCapsuleAvailable: Boolean?,
    val txMicAndLineDetect: Boolean?,
    val txMainLinkEncryption: Boolean?,
    val txKeyLock: Boolean?,
    val txLedStatus: Boolean?,
    val txLiveTxView: Boolean?,
    val rxMainVersion: Int?,
    val rxMajorVersion: Int?,
    val rxMinorVersion: Int?,
    val txLowCut: Int?,
    val txTrim: Int?,
    val txMuteType: Int?,
    val txCableEmulation: Int?,
    val txMainVersion: Int?,
    val txMajorVersion: Int?,
    val txMinorVersion: Int?,
    val rxLinkName: String?
) : MonitoringAdvertisement(frameTimestamp, device, completeLocalName, companyID, bleInterface, payloadType, serviceAdapterId) {

    // Builds a new JSONObject with one key per property, except serviceAdapterId and the four
    // status arrays, which are never written. A nullable Int or Boolean goes through
    // JSONObject.put(String, Object), and a null value there adds no key, so readers must treat a
    // missing key as "not set". For example, a null channel yields an object with no "channel" key
    // at all, not a JSON null.
    @Suppress("CyclomaticComplexMethod", "LongMethod")
    override fun getJson(): JSONObject {
        // A fresh object on each call, so callers can change the result without touching this
        // advertisement.
        val json = JSONObject()
        // The key "deviceUUID" holds the Bluetooth MAC address string from device.address, not a
        // UUID value. The key name does not match the property, so anyone reading the JSON must
        // look for "deviceUUID".
        json.put("deviceUUID", device.address)
        // frameTimestamp and companyID are non-null primitives, so they go through the long and
        // int put overloads and are always present.
        json.put("frameTimestamp", frameTimestamp)
        json.put("companyID", companyID)
        // The key is "bleInterfaceVersion", not the property name bleInterface. Keep that in mind
        // when matching JSON keys to fields.
        json.put("bleInterfaceVersion", bleInterface)
        json.put("payloadType", payloadType)
        json.put("customerUUID", customerUUID)
        json.put("linkIndex", linkIndex)
        json.put("carrierFrequency", carrierFrequency)
        json.put("rxMuteLock", rxMuteLock)
        json.put("rxKeyLock", rxKeyLock)
        json.put("rxRFLink", rxRFLink)
        json.put("rxAudioClip", rxAudioClip)
        json.put("rxAudioMute", rxAudioMute)
        json.put("rxEMMenuEditing", rxEMMenuEditing)
        json.put("rxFWCorrupt", rxFWCorrupt)
        json.put("mainLinkEncryption", mainLinkEncryption)
        json.put("linkDensityMode", linkDensityMode)
        json.put("encryptionError", encryptionError)
        json.put("rfPeak", rfPeak)
        json.put("lowSignal", lowSignal)
        json.put("antennaShorted", antennaShorted)
        json.put("parameterMismatch", parameterMismatch)
        // channelList and channel are written as raw integers, with no mapping to frequencies
        // here.
        json.put("channelList", channelList)
        json.put("channel", channel)
        json.put("rxLowCut", rxLowCut)
        json.put("rxTrim", rxTrim)
        json.put("rxMuteType", rxMuteType)
        json.put("rxCableEmulation", rxCableEmulation)
        json.put("rxAutoLock", rxAutoLock)
        json.put("ledConfig", ledConfig)
        // Transmitter values follow in the same pattern. Each key repeats its property name, so
        // renaming a property in Kotlin does not change the JSON unless the string here is also
        // changed.
        json.put("txDeviceId", txDeviceId)
        json.put("txCapsuleType", txCapsuleType)
        json.put("txBatteryLevel", txBatteryLevel)
        json.put("txBatteryRemainingTime", txBatteryRemainingTime)
        json.put("txPhantomPower", txPhantomPower)
        json.put("txLinkDensityMode", txLinkDensityMode)
        json.put("txBatteryType", txBatteryType)
        json.put("txBatteryStatus", txBatteryStatus)
        json.put("txAudioClip", txAudioClip)
        json.put("txCapsuleAvailable", txCapsuleAvailable)
        json.put("txMicAndLineDetect", txMicAndLineDetect)
        json.put("txMainLinkEncryption", txMainLinkEncryption)
        json.put("txKeyLock", txKeyLock)
        json.put("txLedStatus", txLedStatus)
        json.put("txLiveTxView", txLiveTxView)
        // Firmware versions are written as three separate integer keys per side, not as one
        // combined version string.
        json.put("rxMainVersion", rxMainVersion)
        json.put("rxMajorVersion", rxMajorVersion)
        json.put("rxMinorVersion", rxMinorVersion)
        json.put("txLowCut", txLowCut)
        json.put("txTrim", txTrim)
        json.put("txMuteType", txMuteType)
        json.put("txCableEmulation", txCableEmulation)
        json.put("txMainVersion", txMainVersion)
        json.put("txMajorVersion", txMajorVersion)
        json.put("txMinorVersion", txMinorVersion)

        // The local name is written under "deviceLongName". Like the other nullable fields, it is
        // left out when completeLocalName is null.
        json.put("deviceLongName", completeLocalName)
        json.put("rxLinkName", rxLinkName)
        return json
    }

    // Logs only identity, battery and status fields. The status arrays go through toList() so
    // their contents appear instead of an array identity hash, and a null array prints as "null".
    // For example, rxStatus1 = [true, false] with a null rxStatus2 gives rxStatus='[true, false]
    // null'.
    override fun toString(): String {
        return "Advertisement(" +
            "address='${device.address}', " +
            "name='$completeLocalName', " +
            "company='$companyID', " +
            "bleInterface='$bleInterface', " +
            "payloadType='$payloadType', " +
            "customerUUID='$customerUUID', " +
            "carrierFrequency='$carrierFrequency', " +
            "rxStatus='${rxStatus1?.toList()} ${rxStatus2?.toList()}', " +
            "txDeviceId='$txDeviceId', " +
            "txCapsuleType='$txCapsuleType', " +
            "txBatteryLevel='$txBatteryLevel', " +
            "txBatteryRemainingTime='$txBatteryRemainingTime', " +
            "txStatus='${txStatus1?.toList()} ${txStatus2?.toList()}')"
    }

    // Compares every constructor property, including frameTimestamp and serviceAdapterId. So two
    // advertisements with the same payload but different reception times are not equal, and they
    // cannot be collapsed by putting them in a set.
    @Suppress("CyclomaticComplexMethod")
    override fun equals(other: Any?): Boolean {
        // Identity check first, so comparing an instance with itself returns at once without
        // walking every field.
        if (this === other) return true
        // Any object that is not an EWDXMonitoringAdvertisement, including null, is unequal. The
        // smart cast after this line is what lets the checks below read other's properties.
        if (other !is EWDXMonitoringAdvertisement) return false

        if (frameTimestamp != other.frameTimestamp) return false
        // The two BluetoothDevice objects are compared with their own equals, not by comparing
        // address strings here.
        if (device != other.device) return false
        if (completeLocalName != other.completeLocalName) return false
        if (companyID != other.companyID) return false
        if (bleInterface != other.bleInterface) return false
        if (payloadType != other.payloadType) return false
        if (serviceAdapterId != other.serviceAdapterId) return false
        if (customerUUID != other.customerUUID) return false
        if (linkIndex != other.linkIndex) return false
        if (carrierFrequency != other.carrierFrequency) return false
        // The nullable contentEquals overload compares element by element and treats two nulls as
        // equal. A null array never equals a non-null one, even an empty one. The generated
        // data-class equals would compare arrays by reference, which is why these four checks use
        // contentEquals.
        if (!rxStatus1.contentEquals(other.rxStatus1)) return false
        if (!rxStatus2.contentEquals(other.rxStatus2)) return false
        if (rxMuteLock != other.rxMuteLock) return false
        if (rxKeyLock != other.rxKeyLock) return false
        if (rxRFLink != other.rxRFLink) return false
        if (rxAudioClip != other.rxAudioClip) return false
        if (rxAudioMute != other.rxAudioMute) return false
        if (rxEMMenuEditing != other.rxEMMenuEditing) return false
        if (rxFWCorrupt != other.rxFWCorrupt) return false
        if (mainLinkEncryption != other.mainLinkEncryption) return false
        if (linkDensityMode != other.linkDensityMode) return false
        if (encryptionError != other.encryptionError) return false
        if (rfPeak != other.rfPeak) return false
        if (lowSignal != other.lowSignal) return false
        if (antennaShorted != other.antennaShorted) return false
        if (parameterMismatch != other.parameterMismatch) return false
        if (channelList != other.channelList) return false
        if (channel != other.channel) return false
        if (rxLowCut != other.rxLowCut) return false
        if (rxTrim != other.rxTrim) return false
        if (rxMuteType != other.rxMuteType) return false
        if (rxCableEmulation != other.rxCableEmulation) return false
        if (rxAutoLock != other.rxAutoLock) return false
        if (ledConfig != other.ledConfig) return false
        if (txDeviceId != other.txDeviceId) return false
        if (txCapsuleType != other.txCapsuleType) return false
        if (txBatteryLevel != other.txBatteryLevel) return false
        if (txBatteryRemainingTime != other.txBatteryRemainingTime) return false
        if (!txStatus1.contentEquals(other.txStatus1)) return false
        if (!txStatus2.contentEquals(other.txStatus2)) return false
        if (txPhantomPower != other.txPhantomPower) return false
        if (txLinkDensityMode != other.txLinkDensityMode) return false
        if (txBatteryType != other.txBatteryType) return false
        if (txBatteryStatus != other.txBatteryStatus) return false
        if (txAudioClip != other.txAudioClip) return false
        if (txCapsuleAvailable != other.txCapsuleAvailable) return false
        if (txMicAndLineDetect != other.txMicAndLineDetect) return false
        if (txMainLinkEncryption != other.txMainLinkEncryption) return false
        if (txKeyLock != other.txKeyLock) return false
        if (txLedStatus != other.txLedStatus) return false
        if (txLiveTxView != other.txLiveTxView) return false
        if (rxMainVersion != other.rxMainVersion) return false
        if (rxMajorVersion != other.rxMajorVersion) return false
        if (rxMinorVersion != other.rxMinorVersion) return false
        if (txLowCut != other.txLowCut) return false
        if (txTrim != other.txTrim) return false
        if (txMuteType != other.txMuteType) return false
        if (txCableEmulation != other.txCableEmulation) return false
        if (txMainVersion != other.txMainVersion) return false
        if (txMajorVersion != other.txMajorVersion) return false
        if (txMinorVersion != other.txMinorVersion) return false
        if (rxLinkName != other.rxLinkName) return false

        // Reached only when every field above matched. Each check returns false on its first
        // mismatch, so the order of the checks affects only speed, not the result.
        return true
    }

    // Uses the same fields as equals, in the same order, so equal instances always get equal
    // hashes. Arrays use contentHashCode to match the contentEquals checks. If a field is added to
    // or removed from equals, it must be added to or removed from this method too.
    @Suppress("CyclomaticComplexMethod")
    override fun hashCode(): Int {
        // Seeds the hash with Long.hashCode of the timestamp. Each later line multiplies the
        // running value by 31 and adds the next field's hash, and Int overflow simply wraps. For
        // example, with frameTimestamp = 5, the seed is 5, and the next step gives 155 plus
        // device's hash.
        var result = frameTimestamp.hashCode()
        result = 31 * result + device.hashCode()
        // A null field adds 0, so a null name and a name whose hash is 0 give the same step. That
        // only risks a collision, which is allowed; it never makes equals and hashCode disagree.
        result = 31 * result + (completeLocalName?.hashCode() ?: 0)
        result = 31 * result + companyID.hashCode()
        result = 31 * result + (bleInterface?.hashCode() ?: 0)
        result = 31 * result + (payloadType?.hashCode() ?: 0)
        result = 31 * result + (serviceAdapterId?.hashCode() ?: 0)
        result = 31 * result + (customerUUID?.hashCode() ?: 0)
        result = 31 * result + (linkIndex?.hashCode() ?: 0)
        result = 31 * result + (carrierFrequency?.hashCode() ?: 0)
        // A null array adds 0 here as well. A non-null array hashes by its contents, so two arrays
        // holding the same values give the same hash.
        result = 31 * result + (rxStatus1?.contentHashCode() ?: 0)
        result = 31 * result + (rxStatus2?.contentHashCode() ?: 0)
        // A Boolean hashes to the standard Java values 1231 for true and 1237 for false. A null
        // Boolean adds 0, so true, false and null each give a different step.
        result = 31 * result + (rxMuteLock?.hashCode() ?: 0)
        result = 31 * result + (rxKeyLock?.hashCode() ?: 0)
        result = 31 * result + (rxRFLink?.hashCode() ?: 0)
        result = 31 * result + (rxAudioClip?.hashCode() ?: 0)
        result = 31 * result + (rxAudioMute?.hashCode() ?: 0)
        result = 31 * result + (rxEMMenuEditing?.hashCode() ?: 0)
        result = 31 * result + (rxFWCorrupt?.hashCode() ?: 0)
        result = 31 * result + (mainLinkEncryption?.hashCode() ?: 0)
        result = 31 * result + (linkDensityMode?.hashCode() ?: 0)
        result = 31 * result + (encryptionError?.hashCode() ?: 0)
        result = 31 * result + (rfPeak?.hashCode() ?: 0)
        result = 31 * result + (lowSignal?.hashCode() ?: 0)
        result = 31 * result + (antennaShorted?.hashCode() ?: 0)
        result = 31 * result + (parameterMismatch?.hashCode() ?: 0)
        result = 31 * result + (channelList?.hashCode() ?: 0)
        result = 31 * result + (channel?.hashCode() ?: 0)
        result = 31 * result + (rxLowCut?.hashCode() ?: 0)
        result = 31 * result + (rxTrim?.hashCode() ?: 0)
        result = 31 * result + (rxMuteType?.hashCode() ?: 0)
        result = 31 * result + (rxCableEmulation?.hashCode() ?: 0)
        result = 31 * result + (rxAutoLock?.hashCode() ?: 0)
        result = 31 * result + (ledConfig?.hashCode() ?: 0)
        result = 31 * result + (txDeviceId?.hashCode() ?: 0)
        result = 31 * result + (txCapsuleType?.hashCode() ?: 0)
        result = 31 * result + (txBatteryLevel?.hashCode() ?: 0)
        result = 31 * result + (txBatteryRemainingTime?.hashCode() ?: 0)
        result = 31 * result + (txStatus1?.contentHashCode() ?: 0)
        result = 31 * result + (txStatus2?.contentHashCode() ?: 0)
        result = 31 * result + (txPhantomPower?.hashCode() ?: 0)
        result = 31 * result + (txLinkDensityMode?.hashCode() ?: 0)
        result = 31 * result + (txBatteryType?.hashCode() ?: 0)
        result = 31 * result + (txBatteryStatus?.hashCode() ?: 0)
        result = 31 * result + (txAudioClip?.hashCode() ?: 0)
        result = 31 * result + (txCapsuleAvailable?.hashCode() ?: 0)
        result = 31 * result + (txMicAndLineDetect?.hashCode() ?: 0)
        result = 31 * result + (txMainLinkEncryption?.hashCode() ?: 0)
        result = 31 * result + (txKeyLock?.hashCode() ?: 0)
        result = 31 * result + (txLedStatus?.hashCode() ?: 0)
        result = 31 * result + (txLiveTxView?.hashCode() ?: 0)
        result = 31 * result + (rxMainVersion?.hashCode() ?: 0)
        result = 31 * result + (rxMajorVersion?.hashCode() ?: 0)
        result = 31 * result + (rxMinorVersion?.hashCode() ?: 0)
        result = 31 * result + (txLowCut?.hashCode() ?: 0)
        result = 31 * result + (txTrim?.hashCode() ?: 0)
        result = 31 * result + (txMuteType?.hashCode() ?: 0)
        result = 31 * result + (txCableEmulation?.hashCode() ?: 0)
        result = 31 * result + (txMainVersion?.hashCode() ?: 0)
        result = 31 * result + (txMajorVersion?.hashCode() ?: 0)
        result = 31 * result + (txMinorVersion?.hashCode() ?: 0)
        result = 31 * result + (rxLinkName?.hashCode() ?: 0)
        // The result depends on frameTimestamp, so the same device state seen at two times usually
        // hashes to different buckets.
        return result
    }
}
