/*
 * Holds one decoded monitoring advertisement from a BLE scan as an immutable Advertisement
 * subclass that carries receiver (rx) and transmitter (tx) status, version numbers and two raw
 * status flag arrays. getJson flattens the scalar fields into a JSONObject keyed by fixed names.
 * toString gives a shorter log line. equals and hashCode are written by hand so that the two
 * BooleanArray fields compare and hash by content, which the data-class defaults would not do.
 */
package de.zenririo.sennheiser.winapp.bleplugin.model.advertisement

import android.bluetooth.BluetoothDevice
import org.json.JSONObject

/**
 * Every field after serviceAdapterId is nullable, so a missing value stays null rather than
 * becoming a default number or false. The first seven parameters are passed straight to the
 * Advertisement constructor.
 */
data class MonitoringAdvertisement(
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
    val txFramingMode: Boolean?,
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
) : Advertisement(
    frameTimestamp,
    device,
    completeLocalName,
    companyID,
    bleInterface,
    payloadType,
    serviceAdapterId
) {

    /**
     * Builds a new object on each call. rxStatus, txStatus and serviceAdapterId are never written,
     * so consumers of this JSON see only the scalar flags and numbers. With org.json, putting a
     * null value removes the key, so any null field here is left out of the output instead of
     * being written as JSON null.
     */
    override fun getJson(): JSONObject {
        val obj = JSONObject()

        // The Bluetooth address of the device goes under the key deviceUUID. A consumer that reads
        // that key gets the address string, not a UUID value.
        obj.put("deviceUUID", this.device?.address)
        obj.put("frameTimestamp", this.frameTimestamp)
        obj.put("companyID", this.companyID)
        obj.put("bleInterfaceVersion", this.bleInterface)
        obj.put("payloadType", this.payloadType)
        obj.put("customerUUID", this.customerUUID)
        obj.put("carrierFrequency", this.carrierFrequency)
        obj.put("channel", this.channel)
        obj.put("rxMuteLock", this.rxMuteLock)
        obj.put("rxKeyLock", this.rxKeyLock)
        obj.put("rxRFLink", this.rxRFLink)
        obj.put("rxAudioClip", this.rxAudioClip)
        obj.put("rxAudioMute", this.rxAudioMute)
        obj.put("rxEMMenuEditing", this.rxEMMenuEditing)
        obj.put("rxFWCorrupt", this.rxFWCorrupt)
        obj.put("rxLiveTxView", this.rxLiveTxView)
        obj.put("txDeviceId", this.txDeviceId)
        obj.put("txCapsuleType", this.txCapsuleType)
        obj.put("txRFPower", this.txRFPower)
        obj.put("txBatteryLevel", this.txBatteryLevel)
        obj.put("txBatteryRemainingTime", this.txBatteryRemainingTime)
        obj.put("txPhantomPower", this.txPhantomPower)
        obj.put("txFramingMode", this.txFramingMode)
        obj.put("txBatteryType", this.txBatteryType)
        obj.put("txBatteryStatus", this.txBatteryStatus)
        obj.put("txAudioClip", this.txAudioClip)
        obj.put("txCapsuleAvailable", this.txCapsuleAvailable)
        // The version parts are written as separate integer keys. If a consumer needs a combined
        // version string, it has to build it from these keys.
        obj.put("rxMainVersion", this.rxMainVersion)
        obj.put("rxMajorVersion", this.rxMajorVersion)
        obj.put("rxMinorVersion", this.rxMinorVersion)
        obj.put("txMainVersion", this.txMainVersion)
        obj.put("txMajorVersion", this.txMajorVersion)
        obj.put("txMinorVersion", this.txMinorVersion)
        // completeLocalName is written last, under the key deviceLongName.
        obj.put("deviceLongName", this.completeLocalName)

        return obj
    }

    /**
     * Gives a log-oriented summary that starts with "Advertisement(" and not with the class name.
     * It leaves out the lock, clip, power and version fields. The two flag arrays are turned into
     * lists so their contents print (for example [true, false]) instead of an array identity
     * string.
     */
    override fun toString(): String {
        return "Advertisement(" +
                "address='${this.device?.address}', " +
                "name='${this.completeLocalName}', " +
                "company='${this.companyID}', " +
                "bleInterface='${this.bleInterface}', " +
                "payloadType='${this.payloadType}', " +
                "customerUUID='${this.customerUUID}', " +
                "carrierFrequency='${this.carrierFrequency}', " +
                "channel='${this.channel}', " +
                "rxStatus='${this.rxStatus?.toList()}', " +
                "txDeviceId='${this.txDeviceId}', " +
                "txCapsuleType='${this.txCapsuleType}', " +
                "txRFPower='${this.txRFPower}', " +
                "txBatteryLevel='${this.txBatteryLevel}', " +
                "txBatteryRemainingTime='${this.txBatteryRemainingTime}', " +
                "txStatus='${this.txStatus?.toList()}'" +
                ")"
    }

    /**
     * Replaces the data-class equals, which would compare the BooleanArray fields by reference.
     * Here two instances built from equal decoded data compare equal even though each holds its
     * own arrays.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MonitoringAdvertisement) return false

        // frameTimestamp is part of the comparison. Two frames from the same device with the same
        // content but different timestamps are therefore not equal, so this cannot collapse
        // repeated advertisements by itself.
        return frameTimestamp == other.frameTimestamp &&
                device == other.device &&
                completeLocalName == other.completeLocalName &&
                companyID == other.companyID &&
                bleInterface == other.bleInterface &&
                payloadType == other.payloadType &&
                serviceAdapterId == other.serviceAdapterId &&
                customerUUID == other.customerUUID &&
                carrierFrequency == other.carrierFrequency &&
                channel == other.channel &&
                rxStatus.contentEquals(other.rxStatus) &&
                rxMuteLock == other.rxMuteLock &&
                rxKeyLock == other.rxKeyLock &&
                rxRFLink == other.rxRFLink &&
                rxAudioClip == other.rxAudioClip &&
                rxAudioMute == other.rxAudioMute &&
                rxEMMenuEditing == other.rxEMMenuEditing &&
                rxFWCorrupt == other.rxFWCorrupt &&
                rxLiveTxView == other.rxLiveTxView &&
                txDeviceId == other.txDeviceId &&
                txCapsuleType == other.txCapsuleType &&
                txRFPower == other.txRFPower &&
                txBatteryLevel == other.txBatteryLevel &&
                txBatteryRemainingTime == other.txBatteryRemainingTime &&
                txStatus.contentEquals(other.txStatus) &&
                txPhantomPower == other.txPhantomPower &&
                txFramingMode == other.txFramingMode &&
                txBatteryType == other.txBatteryType &&
                txBatteryStatus == other.txBatteryStatus &&
                txAudioClip == other.txAudioClip &&
                txCapsuleAvailable == other.txCapsuleAvailable &&
                rxMainVersion == other.rxMainVersion &&
                rxMajorVersion == other.rxMajorVersion &&
                rxMinorVersion == other.rxMinorVersion &&
                txMainVersion == other.txMainVersion &&
                txMajorVersion == other.txMajorVersion &&
                txMinorVersion == other.txMinorVersion
    }

    /**
     * Must stay consistent with equals. Every field compared there is hashed here, and the arrays
     * are hashed by content. A field added to one method but not the other would break hash-based
     * collections. Each step multiplies the running value by 31 and adds the next field's hash,
     * and a null field adds 0.
     */
    override fun hashCode(): Int {
        // For a Long, hashCode folds the high 32 bits into the low 32 bits. A timestamp of 5
        // therefore starts the result at 5. If the device hash were 7, the next step would give 31
        // * 5 + 7 = 162.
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
        // java.util.Arrays.hashCode hashes the array contents, which matches the contentEquals
        // check in equals. A null array contributes 0, the same as the other null fields.
        result = 31 * result + (rxStatus?.let { java.util.Arrays.hashCode(it) } ?: 0)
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
        result = 31 * result + (txStatus?.let { java.util.Arrays.hashCode(it) } ?: 0)
        result = 31 * result + (txPhantomPower?.hashCode() ?: 0)
        result = 31 * result + (txFramingMode?.hashCode() ?: 0)
        result = 31 * result + (txBatteryType?.hashCode() ?: 0)
        result = 31 * result + (txBatteryStatus?.hashCode() ?: 0)
        result = 31 * result + (txAudioClip?.hashCode() ?: 0)
        result = 31 * result + (txCapsuleAvailable?.hashCode() ?: 0)
        result = 31 * result + (rxMainVersion?.hashCode() ?: 0)
        result = 31 * result + (rxMajorVersion?.hashCode() ?: 0)
        result = 31 * result + (rxMinorVersion?.hashCode() ?: 0)
        result = 31 * result + (txMainVersion?.hashCode() ?: 0)
        result = 31 * result + (txMajorVersion?.hashCode() ?: 0)
        result = 31 * result + (txMinorVersion?.hashCode() ?: 0)

        // The arithmetic wraps on Int overflow, which is normal for this hash scheme and does not
        // affect correctness.
        return result
    }

}
