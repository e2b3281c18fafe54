package de.zenririo.sennheiser.winapp.bleplugin.model

import android.bluetooth.BluetoothDevice
import android.bluetooth.le.ScanResult
import de.zenririo.sennheiser.winapp.bleplugin.model.advertisement.Advertisement
import de.zenririo.sennheiser.winapp.bleplugin.model.advertisement.BondingAdvertisement
import de.zenririo.sennheiser.winapp.bleplugin.model.advertisement.DFUAdvertisement
import de.zenririo.sennheiser.winapp.bleplugin.model.advertisement.MonitoringAdvertisement
import de.zenririo.sennheiser.winapp.bleplugin.model.advertisement.SyncAdvertisement
import de.zenririo.sennheiser.winapp.bleplugin.model.advertisement.TxConnectAdvertisement
import de.zenririo.sennheiser.winapp.bleplugin.model.advertisement.TxLiveViewAdvertisement
import de.zenririo.sennheiser.winapp.bleplugin.util.ByteMapper
import java.util.Date

/**
 * This class maps the raw advertisement bytes of a scan result into typed advertisements
 */

class ScanResultMapper {
    //Handles BLE interface versions 1 & 2
    companion object{

        private const val MAX_SUPPORTED_BLE_INTERFACE_VERSION = 2

        private const val manufacturerId = 1172//  04 94

        /**
         * The byte at this offset in the raw scan record is the BLE interface version; the payload
         * data type and the device key length follow at the next two offsets.
         */
        private const val manufacturerSpecificDataStart = 7

        /**
         * A device is accepted only if all three checks pass: the version is no higher than 2, the
         * type is one of the listed payload types, and the name starts with "EWD". A null version,
         * type or name always rejects the device.
         */
        private fun isSupportedSenWinDevice(
            bleInterfaceVersion: Int?,
            payloadDataType: Int?,
            name: String?
        ) = (bleInterfaceVersion != null && bleInterfaceVersion <= MAX_SUPPORTED_BLE_INTERFACE_VERSION)
                && (payloadDataType == 1 || payloadDataType == 2 || payloadDataType == 3 || payloadDataType == 6
                || payloadDataType == 7 || payloadDataType == 8 || payloadDataType == 9 || payloadDataType == 11)//Bonding, Sync, Monitoring, DFU, TX Live View & Connect, Win bonding
                && name != null && name.startsWith("EWD")


        /**
         * This returns a typed advertisement, or null when the record fails the support check. The
         * payload type chooses both the subclass and the byte layout that is read.
         */
        fun advertisementFactory(result: ScanResult): Advertisement? {
            val bluetoothDevice: BluetoothDevice = result.device
            val name: String? = result.scanRecord?.deviceName
            val advertisementBytes: ByteArray? = result.scanRecord?.bytes

            // The timestamp is taken at mapping time in milliseconds since the epoch, not from the
            // scan result.
            val timeStamp = Date().time
            val bleInterfaceVersion =
                ByteMapper.bytesToInt(advertisementBytes, manufacturerSpecificDataStart, 1)
            val payloadDataType =
                ByteMapper.bytesToInt(advertisementBytes, manufacturerSpecificDataStart + 1, 1)

            // The filter runs before anything else is parsed, so records that are not supported
            // never reach the payload offsets. A record with no bytes gives a null version and is
            // rejected here.
            if (!isSupportedSenWinDevice(bleInterfaceVersion, payloadDataType, name)) {
                return null
            }

            val deviceKeyLength =
                ByteMapper.bytesToInt(advertisementBytes, manufacturerSpecificDataStart + 2, 1)



            return when (payloadDataType) {
                1 -> {
                    val pairingState =
                        ByteMapper.bytesToInt(
                            advertisementBytes,
                            9,
                            1
                        )
                    val peerMACBytes =
                        ByteMapper.copySlice(advertisementBytes, 10, 6)
                    //zero bytes are padding
                    val peerMAC = ByteMapper.bytesToString(peerMACBytes?.filterNot { it == 0.toByte() }?.toByteArray())

                    @Suppress("RemoveRedundantQualifierName")
                    BondingAdvertisement(
                        timeStamp,
                        bluetoothDevice,
                        name,
                        manufacturerID = manufacturerId,
                        bleInterfaceVersion,
                        payloadDataType,
                        deviceKeyLength,
                        pairingState,
                        peerMAC,
                        false
                    )
                }
                2 -> {
                    val synchedState =
                        ByteMapper.bytesToInt(
                            advertisementBytes,
                            9,
                            1
                        )
                    @Suppress("RemoveRedundantQualifierName")
                    SyncAdvertisement(
                        timeStamp,
                        bluetoothDevice,
                        name,
                        manufacturerID = manufacturerId,
                        bleInterfaceVersion,
                        payloadDataType,
                        deviceKeyLength,
                        synchedState
                    )
                }
                // Types 9 and 11 carry no pairing state or peer MAC; they are marked only by
                // isWinBondingPacket = true.
                9, 11 -> {

                    @Suppress("RemoveRedundantQualifierName")
                    BondingAdvertisement(
                        timeStamp,
                        bluetoothDevice,
                        name,
                        manufacturerID = manufacturerId,
                        bleInterfaceVersion,
                        payloadDataType,
                        deviceKeyLength,
                        null,
                        null,
                        isWinBondingPacket = true
                    )
                }
                // Battery percentage is read as 4 bytes from offset 9, so it covers bytes 9 to 12.
                3 -> {
                    //monitoring packet
                    val batteryPercentage =
                        ByteMapper.bytesToInt(
                            advertisementBytes,
                            9,
                            4
                        )
                    // Version 1 records have no separate battery status byte, so this stays null
                    // for them.
                    val batteryStatus =
                        if (bleInterfaceVersion == 2) {
                            ByteMapper.bytesToInt(
                                advertisementBytes,
                                16,
                                1
                            )
                        } else {
                            null
                        }
                    // This uses the same version split as the Tx packet: 3 bytes at offset 13 for
                    // version 2, and 4 bytes divided by 1000 for version 1. The version 1 read
                    // covers byte 16, which version 2 uses for the battery status.
                    val batteryVoltage = if (bleInterfaceVersion == 2) {
                        ByteMapper.bytesToInt(
                            advertisementBytes,
                            13,
                            3
                        )
                    } else {
                        ByteMapper.bytesToInt(
                            advertisementBytes,
                            13,
                            4
                        )?.div(1000)   //Version 1: scaled down by 1000
                    }
                    // Bit n of the byte at offset 17 becomes element n of this array. The code
                    // reads elements 0 through 7, so it relies on the array having eight entries.
                    // If the record is null, every flag becomes null.
                    val rfFields =
                        ByteMapper.bitfieldToBooleanArray(advertisementBytes?.get(17))//RF field
                    val antennaActive =
                        rfFields?.get(0)
                    val rf1Index =
                        rfFields?.get(1)
                    val rf2Index =
                        rfFields?.get(2)
                    val rf1Audio =
                        rfFields?.get(3)
                    val rf2Audio =
                        rfFields?.get(4)
                    val dongleConnected = rfFields?.get(5)//Is a usb dongle connected?
                    val usbAudio = rfFields?.get(6)
                    val vbatt5vUsed = rfFields?.get(7)
                    val fadingMode =
                        ByteMapper.bytesToInt(advertisementBytes, 18, 1)
                    val tempDegreesCelsius =
                        ByteMapper.bytesToInt(advertisementBytes, 19, 1)
                    val tcvLowThreshold =
                        ByteMapper.bytesToInt(advertisementBytes, 20, 1)
                    val tcvMidThreshold =
                        ByteMapper.bytesToInt(advertisementBytes, 21, 1)
                    val tcvHighThreshold =
                        ByteMapper.bytesToInt(advertisementBytes, 22, 2)
                    // The byte at offset 24 is split the same way as the RF field byte, but only
                    // bits 0 to 5 are kept as separate values.
                    val liveliness =
                        ByteMapper.bitfieldToBooleanArray(advertisementBytes?.get(24))//Aliveness
                    val liv0 = liveliness?.get(0)
                    val liv1 = liveliness?.get(1)
                    val liv2 = liveliness?.get(2)
                    val liv3 = liveliness?.get(3)
                    val liv4 = liveliness?.get(4)
                    val liv5 = liveliness?.get(5)
                    //the following fields only exist in the 62 byte advertisement
                    val audioSamplrate2 =
                        if (advertisementBytes?.size == 62) {
                            ByteMapper.bytesToInt(advertisementBytes, 34, 1)
                        } else {
                            null
                        }
                    val batterySpec1 =
                        if (advertisementBytes?.size == 62) {
                            ByteMapper.bytesToInt(
                                advertisementBytes,
                                35,
                                1
                            )   //BatteryInfo Spec1
                        } else {
                            null
                        }
                    val batterySpec2 =
                        if (advertisementBytes?.size == 62) {
                            ByteMapper.bytesToInt(advertisementBytes, 36, 1)
                        } else {
                            null
                        }   //BatteryInfo Spec2
                    val batterySpec3 =
                        if (advertisementBytes?.size == 62) {
                            ByteMapper.bytesToInt(advertisementBytes, 37, 1)
                        } else {
                            null
                        }   //BatteryInfo Spec3
                    val channelProfile =
                        if (advertisementBytes?.size == 62) {
                            ByteMapper.bytesToInt(advertisementBytes, 38, 1)
                        } else {
                            null
                        }   //Channel Profile
                    val availableChannels =
                        if (advertisementBytes?.size == 62) {
                            ByteMapper.bytesToInt(advertisementBytes, 39, 1)
                        } else {
                            null
                        }

                    @Suppress("RemoveRedundantQualifierName")
                    MonitoringAdvertisement(
                        timeStamp,
                        bluetoothDevice,
                        name,
                        manufacturerID = manufacturerId,
                        bleInterfaceVersion,
                        payloadDataType,
                        deviceKeyLength,
                        batteryPercentage,
                        batteryVoltage,
                        batteryStatus,
                        rawRfFields = rfFields,
                        antennaActive,
                        rf1Index,
                        rf2Index,
                        rf1Audio,
                        rf2Audio,
                        dongleConnected,
                        usbAudio,
                        vbatt5vUsed,
                        fadingMode,
                        tempDegreesCelsius,
                        tcvLowThreshold,
                        tcvMidThreshold,
                        tcvHighThreshold,
                        rawLiveliness = liveliness,
                        liv0,
                        liv1,
                        liv2,
                        liv3,
                        liv4,
                        liv5,
                        audioSamplrate2,
                        batterySpec1,
                        batterySpec2,
                        batterySpec3,
                        channelProfile,
                        availableChannels
                    )
                }
                6 -> {
                    //DFU packet

                    @Suppress("RemoveRedundantQualifierName")
                    DFUAdvertisement(
                        timeStamp,
                        bluetoothDevice,
                        name,
                        manufacturerID = manufacturerId,
                        bleInterfaceVersion,
                        payloadDataType,
                        deviceKeyLength,
                        subtype = ByteMapper.bytesToInt(advertisementBytes, 9, 1)
                    )
                }
                7, 8 -> {
                    //Tx packet (7 = Connect, 8 = LiveView)
                    val batteryLevelInPercentage =
                        ByteMapper.bytesToInt(advertisementBytes, 9, 1)
                    // Version 2 stores this value in 3 bytes. Version 1 stores it in 4 bytes at
                    // the same offset, and the value is divided by 1000 with integer division, so
                    // 12345 becomes 12.
                    val batterySpecificData = if (bleInterfaceVersion == 2) {
                        ByteMapper.bytesToInt(
                            advertisementBytes,
                            10,
                            3
                        )
                    } else {
                        ByteMapper.bytesToInt(
                            advertisementBytes,
                            10,
                            4
                        )?.div(1000)   //Version 1: scaled down by 1000
                    }

                    val tempCelcius =
                        if (bleInterfaceVersion == 2) {
                        ByteMapper.bytesToInt(
                            advertisementBytes,
                            13,
                            1
                        )    //Version 2 only
                    } else {
                        null
                    }
                    val rfStatus = ByteMapper.bytesToInt(advertisementBytes, 14, 1)
                    val booleanArr = ByteMapper.bitfieldToBooleanArray(advertisementBytes?.get(15))
                    // Bits 0, 1, 4 and 5 of the byte at offset 15 are used only for version 2. For
                    // version 1 they map to null rather than false, so callers can tell "not sent"
                    // apart from "off".
                    val antennaConnected = if(bleInterfaceVersion == 2) { booleanArr?.get(0) } else null
                    val rfInput1 = if(bleInterfaceVersion == 2) { booleanArr?.get(1) } else null
                    val rfInput2 = booleanArr?.get(2)
                    val rfInput1Audio = booleanArr?.get(3)
                    val rfInput2Audio = if(bleInterfaceVersion == 2) { booleanArr?.get(4) } else null
                    val dongleConnected = if(bleInterfaceVersion == 2) { booleanArr?.get(5) } else null
                    val fadingMode = if(bleInterfaceVersion == 2) { ByteMapper.bytesToInt(advertisementBytes, 16, 1) } else null
                    val groupPathingRx = if(bleInterfaceVersion == 2) { ByteMapper.bytesToInt(advertisementBytes, 17, 1) } else null
                    val field18 = ByteMapper.bytesToInt(advertisementBytes, 18, 1)
                    val field19 = ByteMapper.bytesToInt(advertisementBytes, 19, 2)
                    // The display text is 5 bytes at offset 53 for version 2 and 5 bytes at offset
                    // 21 for version 1. Zero bytes are removed first, so a short name padded with
                    // zeros keeps no trailing characters.
                    val screenForDisplay = if(bleInterfaceVersion == 2) {
                        val ba = ByteMapper.copySlice(advertisementBytes,53, 5)
                        val sanitized = ba?.filterNot{it == 0.toByte()}?.toByteArray()
                        ByteMapper.bytesToString(sanitized)
                    } else {
                        val ba = ByteMapper.copySlice(advertisementBytes,21, 5)
                        val sanitized = ba?.filterNot{it == 0.toByte()}?.toByteArray()
                        ByteMapper.bytesToString(sanitized)
                    }
                    // kc, dc and rssi exist only in a 62 byte record, and their offsets depend on
                    // the version: 35/36/37 for version 1 and 21/22/23 for version 2. Any other
                    // version or record size gives null.
                    val kc = if(advertisementBytes?.size == 62 && bleInterfaceVersion == 1) { ByteMapper.bytesToInt(advertisementBytes, 35, 1)} else
                             if(advertisementBytes?.size == 62 && bleInterfaceVersion == 2) { ByteMapper.bytesToInt(advertisementBytes, 21, 1)} else null
                    val dc = if(advertisementBytes?.size == 62 && bleInterfaceVersion == 1) { ByteMapper.bytesToInt(advertisementBytes, 36, 1)} else
                        if(advertisementBytes?.size == 62 && bleInterfaceVersion == 2) { ByteMapper.bytesToInt(advertisementBytes, 22, 1)} else null
                    val rssi = if(advertisementBytes?.size == 62 && bleInterfaceVersion == 1) { ByteMapper.bytesToInt(advertisementBytes, 37, 1)} else
                        if(advertisementBytes?.size == 62 && bleInterfaceVersion == 2) { ByteMapper.bytesToInt(advertisementBytes, 23, 1)} else null
                    val deliveryKilohertz = if(bleInterfaceVersion == 2) { ByteMapper.bytesToInt(advertisementBytes, 24, 1) } else null
                    // For version 1 this is a 23 byte text field starting at offset 39. For
                    // version 2 it is 18 bytes at offset 34, read as six 3 byte values and joined,
                    // for example "1, 2, 3, 4, 5, 6".
                    val bfieldForDisplay = if(advertisementBytes?.size == 62 && bleInterfaceVersion == 1) {
                        val ba = ByteMapper.copySlice(advertisementBytes,39, 23)
                        val sanitized = ba?.filterNot { it == 0.toByte() }?.toByteArray()
                        ByteMapper.bytesToString(sanitized)
                    } else
                    if(advertisementBytes?.size == 62 && bleInterfaceVersion == 2) {
                        ByteMapper.bytesToIntArray(ByteMapper.copySlice(advertisementBytes, 34, 18), 3)
                            .joinToString(separator = ", ")
                        } else null
                    val rename = ByteMapper.bytesToInt(advertisementBytes, 52, 1)

                    // Types 7 and 8 share the same layout and arguments; only the resulting class
                    // differs.
                    if(payloadDataType == 7) {
                        TxConnectAdvertisement(timeStamp, bluetoothDevice, name, manufacturerID = manufacturerId, bleInterfaceVersion, payloadDataType,
                            deviceKeyLength, batteryLevelInPercentage, batterySpecificData,
                            tempCelcius, rfStatus, fadingMode, groupPathingRx, antennaConnected, rfInput1,
                            rfInput2, rfInput1Audio, rfInput2Audio, dongleConnected, field18, field19,
                            screenForDisplay, rename, bfieldForDisplay, kc, dc, rssi, deliveryKilohertz)
                    } else {
                        TxLiveViewAdvertisement(timeStamp, bluetoothDevice, name, manufacturerID = manufacturerId, bleInterfaceVersion, payloadDataType,
                            deviceKeyLength, batteryLevelInPercentage, batterySpecificData,
                            tempCelcius, rfStatus, fadingMode, groupPathingRx, antennaConnected, rfInput1,
                            rfInput2, rfInput1Audio, rfInput2Audio, dongleConnected, field18, field19,
                            screenForDisplay, rename, bfieldForDisplay, kc, dc, rssi, deliveryKilohertz)
                    }
                }

                else -> {
                    null
                }
            }
        }
    }

}
