/*
 * Holds one decoded transmitter advertisement and renders it in two forms: a JSON object for
 * consumers and a single-line text for logs. The seven fields shared with the Advertisement base
 * type are handed to its constructor, while the transmitter-specific readings live only here.
 * Nearly every reading is nullable, so callers must expect any of them to be missing. getJson and
 * toString read the same immutable properties and can be called in any order, any number of times.
 */
package com.lordetro.ewd_communication.model.advertisement

import android.bluetooth.BluetoothDevice
import org.json.JSONObject

/**
 * As a data class, equals, hashCode and copy cover every primary-constructor property, device
 * included, so two frames with the same readings but different timestamps are not equal. The
 * toString below replaces the generated one.
 */
data class TxConnectAdvertisement(override val frameTimestamp: Long,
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
                                  val cableEmulation: Int?) : Advertisement(
    frameTimestamp, device, completeLocalName, companyID, bleInterface, payloadType, serviceAdapterId) {

    // Builds a fresh JSONObject on each call, so changes a caller makes to the result never reach
    // this advertisement.
    override fun getJson(): JSONObject {
        // Nullable properties go through JSONObject.put(String, Object), which removes the key
        // when the value is null. With batteryLevel = 80 the output holds "batteryLevel": 80, but
        // with batteryLevel = null the key is absent rather than set to JSON null. Only
        // frameTimestamp and companyID are non-null primitives, so only those two keys, along with
        // the device address, are always present.
        return JSONObject().apply {
            // The device's address is published under the key deviceUUID. Readers of this JSON
            // must look it up by that key, not by "address".
            put("deviceUUID", device?.address)
            put("frameTimestamp", frameTimestamp)
            put("companyID", companyID)
            // Here the key differs from the property name: bleInterface is written as
            // bleInterfaceVersion. Renaming either side changes the JSON contract.
            put("bleInterfaceVersion", bleInterface)
            put("payloadType", payloadType)
            put("serviceAdapterId", serviceAdapterId)
            put("ewdDeviceId", ewdDeviceId)
            put("carrierFrequency", carrierFrequency)
            put("channel", channel)
            put("capsuleType", capsuleType)
            put("muteSwitchPosition", muteSwitchPosition)
            put("errorCode", errorCode)
            put("phantomPower", phantomPower)
            put("linkDensityMode", linkDensityMode)
            put("micAndLineDetect", micAndLineDetect)
            put("mainLinkEncryption", mainLinkEncryption)
            put("batteryType", batteryType)
            put("batteryStatus", batteryStatus)
            put("audioClip", audioClip)
            put("capsuleAvailable", capsuleAvailable)
            put("batteryLevel", batteryLevel)
            put("batteryRemainingTime", batteryRemainingTime)
            put("frequencyVariant", frequencyVariant)
            put("stepSize", stepSize)
            put("frequencyRange", frequencyRange)
            put("mainVersion", mainVersion)
            put("majorVersion", majorVersion)
            put("minorVersion", minorVersion)
            put("rfPower", rfPower)
            // completeLocalName is written under deviceLongName, a different key from its property
            // name. When the name is null, this key is left out, as with the other nullable
            // fields.
            put("deviceLongName", completeLocalName)
            put("keyLock", keyLock)
            put("ledStatus", ledStatus)
            put("liveTxView", liveTxView)
            put("muteConfig", muteConfig)
            put("lowCut", lowCut)
            put("trim", trim)
            put("cableEmulation", cableEmulation)
        }
    }

    // Leaves out frameTimestamp and serviceAdapterId, which getJson does include, so two logged
    // frames can print identically. Field order follows the constructor, except that
    // deviceLongName's source, completeLocalName, is printed second as name.
    override fun toString(): String {
        val stringBuilder = StringBuilder()
        // StringBuilder.append(Any?) writes the text null for a missing value. For example,
        // errorCode = null prints errorCode='null', so in this output a missing value and a
        // literal string "null" look the same. Every value is wrapped in single quotes, numbers
        // and booleans included, so channel = 3 appears as channel='3'.
        stringBuilder.append("Advertisement(")
            .append("address='").append(device?.address).append("'")
            .append(", name='").append(completeLocalName).append("'")
            .append(", company='").append(companyID).append("'")
            .append(", bleInterface='").append(bleInterface).append("'")
            .append(", payloadType='").append(payloadType).append("'")
            .append(", ewdDeviceId='").append(ewdDeviceId).append("'")
            .append(", carrierFrequency='").append(carrierFrequency).append("'")
            .append(", channel='").append(channel).append("'")
            .append(", capsuleType='").append(capsuleType).append("'")
            .append(", muteSwitchPosition='").append(muteSwitchPosition).append("'")
            .append(", errorCode='").append(errorCode).append("'")
            .append(", phantomPower='").append(phantomPower).append("'")
            .append(", linkDensityMode='").append(linkDensityMode).append("'")
            .append(", micAndLineDetect='").append(micAndLineDetect).append("'")
            .append(", mainLinkEncryption='").append(mainLinkEncryption).append("'")
            .append(", batteryType='").append(batteryType).append("'")
            .append(", batteryStatus='").append(batteryStatus).append("'")
            .append(", audioClip='").append(audioClip).append("'")
            .append(", capsuleAvailable='").append(capsuleAvailable).append("'")
            .append(", batteryLevel='").append(batteryLevel).append("'")
            .append(", batteryRemainingTime='").append(batteryRemainingTime).append("'")
            .append(", frequencyVariant='").append(frequencyVariant).append("'")
            .append(", stepSize='").append(stepSize).append("'")
            .append(", frequencyRange='").append(frequencyRange).append("'")
            .append(", mainVersion='").append(mainVersion).append("'")
            .append(", majorVersion='").append(majorVersion).append("'")
            .append(", minorVersion='").append(minorVersion).append("'")
            .append(", rfPower='").append(rfPower).append("'")
            .append(", keyLock='").append(keyLock).append("'")
            .append(", ledStatus='").append(ledStatus).append("'")
            .append(", liveTxView='").append(liveTxView).append("'")
            .append(", muteConfig='").append(muteConfig).append("'")
            .append(", lowCut='").append(lowCut).append("'")
            .append(", trim='").append(trim).append("'")
            .append(", cableEmulation='").append(cableEmulation).append("'")
            .append(")")
        // The builder is returned as built, closed by the parenthesis appended on the line above.
        return stringBuilder.toString()
    }

}
