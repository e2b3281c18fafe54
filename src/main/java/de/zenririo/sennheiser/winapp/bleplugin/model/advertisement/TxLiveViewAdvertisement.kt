package de.zenririo.sennheiser.winapp.bleplugin.model.advertisement

import android.bluetooth.BluetoothDevice

import org.json.JSONObject

/**
 * Advertisement containing data specific to TX LiveView devices, identifying their status and configuration.
 *
 * @property ewdDeviceId The EWD device identifier.
 * @property carrierFrequency The active carrier frequency.
 * @property channel The channel number.
 * @property capsuleType The capsule type of the device.
 * @property muteSwitchPosition Position of the mute switch.
 * @property errorCode The reported error code.
 * @property phantomPower Indicates if phantom power is active.
 * @property framingMode Indicates the framing mode setting.
 * @property batteryType Specifies the battery type.
 * @property batteryStatus The battery status.
 * @property audioClip Indicates a clipping warning.
 * @property capsuleAvailable Indicates whether a capsule is available.
 * @property batteryLevel The battery level.
 * @property batteryRemainingTime The remaining battery time.
 * @property frequencyVariant The frequency variant.
 * @property stepSize The frequency step size.
 * @property frequencyRange The frequency range.
 * @property mainVersion The main version.
 * @property majorVersion The major version.
 * @property minorVersion The minor version.
 * @property rfPower The RF output power.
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
    val rfPower: Int?
) : Advertisement(frameTimestamp, device, completeLocalName, companyID, bleInterface, payloadType, serviceAdapterId) {

    /**
     * Built fresh on every access, so callers may modify the returned object without affecting
     * later reads. Any null property is left out of the result rather than written as JSON null,
     * because JSONObject.put removes the key when given null.
     */
    override val json: JSONObject
        get() {
            // Key names are what consumers read, and several differ from the property names:
            // bleInterface is sent as "bleInterfaceVersion", completeLocalName as
            // "deviceLongName", and the device address as "deviceUUID". Renaming a property must
            // not rename its key.
            return JSONObject().apply {
                // The Bluetooth hardware address serves as the device's identifier for consumers.
                put("deviceUUID", device?.address)
                // frameTimestamp and companyID are non-null, so these two keys are always present.
                put("frameTimestamp", frameTimestamp)
                put("companyID", companyID)
                put("bleInterfaceVersion", bleInterface)
                put("payloadType", payloadType)
                put("serviceAdapterId", serviceAdapterId)
                // All fields from here on come from the device-specific payload and may each be
                // missing.
                put("ewdDeviceId", ewdDeviceId)
                put("carrierFrequency", carrierFrequency)
                put("channel", channel)
                put("capsuleType", capsuleType)
                put("muteSwitchPosition", muteSwitchPosition)
                put("errorCode", errorCode)
                // The Boolean flags are written as JSON booleans, not as 0 or 1.
                put("phantomPower", phantomPower)
                put("framingMode", framingMode)
                put("batteryType", batteryType)
                put("batteryStatus", batteryStatus)
                put("audioClip", audioClip)
                put("capsuleAvailable", capsuleAvailable)
                put("batteryLevel", batteryLevel)
                put("batteryRemainingTime", batteryRemainingTime)
                // frequencyVariant and frequencyRange are strings, unlike the other numeric
                // fields.
                put("frequencyVariant", frequencyVariant)
                put("stepSize", stepSize)
                put("frequencyRange", frequencyRange)
                put("mainVersion", mainVersion)
                put("majorVersion", majorVersion)
                put("minorVersion", minorVersion)
                put("rfPower", rfPower)
                // Placed last, but JSONObject keeps no key order, so position carries no meaning.
                put("deviceLongName", completeLocalName)
            }
        }

    /**
     * Replaces the generated data class toString with a fixed field order. frameTimestamp and
     * serviceAdapterId are not included.
     */
    override fun toString(): String {
        val sb = StringBuilder()

        // Each value is wrapped in single quotes, and StringBuilder prints a null value as the
        // text null.
        sb.append("Advertisement(")
            .append("address='").append(device?.address)
            .append("', ")
            .append("name='").append(completeLocalName).append("', ")
            .append("company='").append(companyID).append("', ")
            .append("bleInterface='").append(bleInterface).append("', ")
            .append("payloadType='").append(payloadType).append("', ")
            .append("ewdDeviceId='").append(ewdDeviceId).append("', ")
            .append("carrierFrequency='").append(carrierFrequency).append("', ")
            .append("channel='").append(channel).append("', ")
            .append("capsuleType='").append(capsuleType).append("', ")
            .append("muteSwitchPosition='").append(muteSwitchPosition).append("', ")
            .append("errorCode='").append(errorCode).append("', ")
            .append("phantomPower='").append(phantomPower).append("', ")
            .append("framingMode='").append(framingMode).append("', ")
            .append("batteryType='").append(batteryType).append("', ")
            .append("batteryStatus='").append(batteryStatus).append("', ")
            .append("audioClip='").append(audioClip).append("', ")
            .append("capsuleAvailable='").append(capsuleAvailable).append("', ")
            .append("batteryLevel='").append(batteryLevel).append("', ")
            .append("batteryRemainingTime='").append(batteryRemainingTime).append("', ")
            .append("frequencyVariant='").append(frequencyVariant).append("', ")
            .append("stepSize='").append(stepSize).append("', ")
            .append("frequencyRange='").append(frequencyRange).append("', ")
            .append("mainVersion='").append(mainVersion).append("', ")
            .append("majorVersion='").append(majorVersion).append("', ")
            .append("minorVersion='").append(minorVersion).append("', ")
            .append("rfPower='").append(rfPower).append("')")

        // The text ends after the rfPower entry, closed by its parenthesis.
        return sb.toString()
    }


}
