/*
 * Turns a raw Android BLE scan result into one typed advertisement object, or null when the record
 * does not belong to a supported device. The record is filtered first by interface version,
 * payload data type and a device name starting with "EWD". The payload data type then picks a
 * decoding branch, which reads fields at fixed absolute offsets in the raw scan record through
 * ByteMapper. For monitoring and Tx packets, some offsets and fields also depend on the interface
 * version and on whether the record is 62 bytes long. The mapper keeps no state between calls, so
 * each scan result is decoded on its own.
 */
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

        /**
         * The filter passes any version at or below this value, including 0. Most version checks
         * below compare against 2 only, so any other accepted version follows the version 1 layout
         * for carrier frequency.
         */
        private const val MAX_SUPPORTED_BLE_INTERFACE_VERSION = 2

        /**
         * This value is not read from the record or compared against it. It is only passed as
         * companyID to every advertisement built here.
         */
        private const val manufacturerId = 1172//  04 94

        /**
         * The byte at this offset in the raw scan record is the BLE interface version; the payload
         * data type and the service adapter id follow at the next two offsets.
         */
        private const val manufacturerSpecificDataStart = 7

        /**
         * All three conditions must hold. For example, version 3, payload type 4 or a null name
         * each give false. Only payload types 1, 2, 3, 6, 7, 8, 9 and 11 are accepted, and each of
         * them has its own branch in advertisementFactory.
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
         * Entry point for each scan result. It returns null when the filter rejects the record,
         * and otherwise returns a Bonding, Sync, Monitoring, DFU, TxConnect or TxLiveView
         * advertisement chosen by the payload data type.
         */
        fun advertisementFactory(result: ScanResult): Advertisement? {
            val bluetoothDevice: BluetoothDevice = result.device
            // Both values are null when the scan result has no scan record. A null name makes the
            // filter reject the record, so the branches below never run with a null name.
            val name: String? = result.scanRecord?.deviceName
            val advertisementBytes: ByteArray? = result.scanRecord?.bytes

            // The timestamp is the wall-clock time in epoch milliseconds at the moment of mapping,
            // not the time stored in the ScanResult.
            val timeStamp = Date().time
            // Offsets count from the start of the whole raw scan record, not from the start of the
            // manufacturer data. So the version is at byte 7 and the payload data type at byte 8.
            val bleInterfaceVersion =
                ByteMapper.bytesToInt(advertisementBytes, manufacturerSpecificDataStart, 1)
            val payloadDataType =
                ByteMapper.bytesToInt(advertisementBytes, manufacturerSpecificDataStart + 1, 1)

            // The filter runs before any payload field is read, so the branches below only see
            // supported versions, accepted payload types and "EWD" names.
            if (!isSupportedSenWinDevice(bleInterfaceVersion, payloadDataType, name)) {
                return null
            }

            // The service adapter id is byte 9, and it is passed unchanged to every advertisement
            // type.
            val serviceAdapterId =
                ByteMapper.bytesToInt(advertisementBytes, manufacturerSpecificDataStart + 2, 1)



            // Each branch decodes its own fixed layout and builds a different advertisement class.
            // The version-specific differences are limited to the monitoring branch (3) and the Tx
            // branch (7 and 8).
            return when (payloadDataType) {
                // Bonding packet: the link colour is one byte at offset 9, and the link name is
                // the six bytes from offset 10 to 15.
                1 -> {
                    val linkColour =
                        ByteMapper.bytesToInt(
                            advertisementBytes,
                            9,
                            1
                        )
                    // After zero bytes are dropped, six bytes whose last two are zero leave four
                    // bytes to build the name from.
                    val linkNameBytes =
                        ByteMapper.copySlice(advertisementBytes, 10, 6)
                    //zero bytes are padding
                    val linkName = ByteMapper.bytesToString(linkNameBytes?.filterNot { it == 0.toByte() }?.toByteArray())

                    // The final false marks this bonding advertisement as supported, unlike the
                    // one built for types 9 and 11.
                    @Suppress("RemoveRedundantQualifierName")
                    BondingAdvertisement(
                        timeStamp,
                        bluetoothDevice,
                        name,
                        companyID = manufacturerId,
                        bleInterfaceVersion,
                        payloadDataType,
                        serviceAdapterId,
                        linkColour,
                        linkName,
                        false
                    )
                }
                // Sync packet: only a one-byte device id at offset 9 is decoded beyond the common
                // header fields.
                2 -> {
                    val ewdDeviceId =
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
                        companyID = manufacturerId,
                        bleInterfaceVersion,
                        payloadDataType,
                        serviceAdapterId,
                        ewdDeviceId
                    )
                }
                // Types 9 and 11 carry no pairing state or peer MAC; they are marked only by
                // unsupported = true.
                9, 11 -> {

                    // The link colour and link name are passed as null because nothing past the
                    // header is decoded for these types.
                    @Suppress("RemoveRedundantQualifierName")
                    BondingAdvertisement(
                        timeStamp,
                        bluetoothDevice,
                        name,
                        companyID = manufacturerId,
                        bleInterfaceVersion,
                        payloadDataType,
                        serviceAdapterId,
                        null,
                        null,
                        unsupported = true
                    )
                }
                // The customer UUID is read as 4 bytes from offset 9, so it covers bytes 9 to 12.
                3 -> {
                    //monitoring packet
                    val customerUUID =
                        ByteMapper.bytesToInt(
                            advertisementBytes,
                            9,
                            4
                        )
                    // Version 1 records have no separate channel byte, so this stays null
                    // for them.
                    val channel =
                        if (bleInterfaceVersion == 2) {
                            // Version 2 channel byte, placed right after the 3-byte carrier
                            // frequency at offsets 13 to 15.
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
                    // covers byte 16, which version 2 uses for the channel.
                    val carrierFrequency = if (bleInterfaceVersion == 2) {
                        // Version 2 frequency: 3 bytes covering offsets 13 to 15.
                        ByteMapper.bytesToInt(
                            advertisementBytes,
                            13,
                            3
                        )
                    } else {
                        // Integer division truncates. For example, a raw value of 614125999
                        // becomes 614125. A null read stays null through the safe call.
                        ByteMapper.bytesToInt(
                            advertisementBytes,
                            13,
                            4
                        )?.div(1000)   //Version 1: scaled down by 1000
                    }
                    // The raw record must reach index 17 here, because indexing a ByteArray past
                    // its end throws. Each index of the returned array becomes one of the named rx
                    // flags below.
                    val rxStatus =
                        ByteMapper.bitfieldToBooleanArray(advertisementBytes?.get(17))
                    // Flags are taken by array index 0 to 7, in whatever bit order
                    // bitfieldToBooleanArray produces.
                    val rxMuteLock =
                        rxStatus?.get(0)
                    val rxKeyLock =
                        rxStatus?.get(1)
                    val rxRFLink =
                        rxStatus?.get(2)
                    val rxAudioClip =
                        rxStatus?.get(3)
                    val rxAudioMute =
                        rxStatus?.get(4)
                    val rxEMMenuEditing = rxStatus?.get(5)
                    val rxFWCorrupt = rxStatus?.get(6)
                    val rxLiveTxView = rxStatus?.get(7)
                    // Tx fields follow the rx status byte: device id 18, capsule type 19, RF power
                    // 20, battery level 21.
                    val txDeviceId =
                        ByteMapper.bytesToInt(advertisementBytes, 18, 1)
                    val txCapsuleType =
                        ByteMapper.bytesToInt(advertisementBytes, 19, 1)
                    val txRFPower =
                        ByteMapper.bytesToInt(advertisementBytes, 20, 1)
                    val txBatteryLevel =
                        ByteMapper.bytesToInt(advertisementBytes, 21, 1)
                    // Two bytes at offsets 22 and 23. Offset 24 holds the tx status bitfield.
                    val txBatteryRemainingTime =
                        ByteMapper.bytesToInt(advertisementBytes, 22, 2)
                    // The byte at offset 24 is split the same way as the rx status byte, but only
                    // bits 0 to 5 are kept as separate values.
                    val txStatus =
                        ByteMapper.bitfieldToBooleanArray(advertisementBytes?.get(24))
                    // Indices 6 and 7 get no named value, but they remain available in the full
                    // txStatus array passed to the advertisement.
                    val txPhantomPower = txStatus?.get(0)
                    val txFramingMode = txStatus?.get(1)
                    val txBatteryType = txStatus?.get(2)
                    val txBatteryStatus = txStatus?.get(3)
                    val txAudioClip = txStatus?.get(4)
                    val txCapsuleAvailable = txStatus?.get(5)
                    //the following fields only exist in the 62 byte advertisement
                    val rxMainVersion =
                        if (advertisementBytes?.size == 62) {
                            ByteMapper.bytesToInt(advertisementBytes, 34, 1)
                        } else {
                            null
                        }
                    val rxMajorVersion =
                        if (advertisementBytes?.size == 62) {
                            ByteMapper.bytesToInt(
                                advertisementBytes,
                                35,
                                1
                            )
                        } else {
                            null
                        }
                    val rxMinorVersion =
                        if (advertisementBytes?.size == 62) {
                            ByteMapper.bytesToInt(advertisementBytes, 36, 1)
                        } else {
                            null
                        }
                    val txMainVersion =
                        if (advertisementBytes?.size == 62) {
                            ByteMapper.bytesToInt(advertisementBytes, 37, 1)
                        } else {
                            null
                        }
                    val txMajorVersion =
                        if (advertisementBytes?.size == 62) {
                            ByteMapper.bytesToInt(advertisementBytes, 38, 1)
                        } else {
                            null
                        }
                    val txMinorVersion =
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
                        companyID = manufacturerId,
                        bleInterfaceVersion,
                        payloadDataType,
                        serviceAdapterId,
                        customerUUID,
                        carrierFrequency,
                        channel,
                        rxStatus = rxStatus,
                        rxMuteLock,
                        rxKeyLock,
                        rxRFLink,
                        rxAudioClip,
                        rxAudioMute,
                        rxEMMenuEditing,
                        rxFWCorrupt,
                        rxLiveTxView,
                        txDeviceId,
                        txCapsuleType,
                        txRFPower,
                        txBatteryLevel,
                        txBatteryRemainingTime,
                        txStatus = txStatus,
                        txPhantomPower,
                        txFramingMode,
                        txBatteryType,
                        txBatteryStatus,
                        txAudioClip,
                        txCapsuleAvailable,
                        rxMainVersion,
                        rxMajorVersion,
                        rxMinorVersion,
                        txMainVersion,
                        txMajorVersion,
                        txMinorVersion
                    )
                }
                // DFU packet: the device id is read inline from offset 9, in the same way as in
                // the sync branch.
                6 -> {
                    //DFU packet

                    @Suppress("RemoveRedundantQualifierName")
                    DFUAdvertisement(
                        timeStamp,
                        bluetoothDevice,
                        name,
                        companyID = manufacturerId,
                        bleInterfaceVersion,
                        payloadDataType,
                        serviceAdapterId,
                        ewdDeviceId = ByteMapper.bytesToInt(advertisementBytes, 9, 1)
                    )
                }
                // Both Tx types share one decoding pass, and only the class built at the end
                // differs. Fields not present in version 1 are set to null rather than read.
                7, 8 -> {
                    //Tx packet (7 = Connect, 8 = LiveView)
                    val ewdDeviceId =
                        ByteMapper.bytesToInt(advertisementBytes, 9, 1)
                    // Version 2 frequency is 3 bytes at offsets 10 to 12. Version 1 reads 4 bytes
                    // at offsets 10 to 13 and scales the value down by 1000, so byte 13 belongs to
                    // the frequency in version 1 and to the channel in version 2.
                    val carrierFrequency = if (bleInterfaceVersion == 2) {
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

                    // Version 2 only; any other accepted version gives null.
                    val channel =
                        if (bleInterfaceVersion == 2) {
                        ByteMapper.bytesToInt(
                            advertisementBytes,
                            13,
                            1
                        )    //Version 2 only
                    } else {
                        null
                    }
                    // The capsule type at offset 14 is read for every version.
                    val capsuleType = ByteMapper.bytesToInt(advertisementBytes, 14, 1)
                    // The raw record must reach index 15. Version 1 keeps only the battery type
                    // and battery status flags (indices 2 and 3), and the other four named flags
                    // are null for it.
                    val bitField1 = ByteMapper.bitfieldToBooleanArray(advertisementBytes?.get(15))
                    val phantomPower = if(bleInterfaceVersion == 2) { bitField1?.get(0) } else null
                    val framingMode = if(bleInterfaceVersion == 2) { bitField1?.get(1) } else null
                    val batteryType = bitField1?.get(2)
                    val batteryStatus = bitField1?.get(3)
                    val audioClip = if(bleInterfaceVersion == 2) { bitField1?.get(4) } else null
                    val capsuleAvailable = if(bleInterfaceVersion == 2) { bitField1?.get(5) } else null
                    // Offsets 16 and 17 are decoded only for version 2, while version 1 gets null
                    // for both.
                    val muteSwitchPosition = if(bleInterfaceVersion == 2) { ByteMapper.bytesToInt(advertisementBytes, 16, 1) } else null
                    val errorCode = if(bleInterfaceVersion == 2) { ByteMapper.bytesToInt(advertisementBytes, 17, 1) } else null
                    // The battery level is byte 18 and the remaining time is the two bytes 19 and
                    // 20, for both versions.
                    val batteryLevel = ByteMapper.bytesToInt(advertisementBytes, 18, 1)
                    val batteryRemainingTime = ByteMapper.bytesToInt(advertisementBytes, 19, 2)
                    // The frequency variant is 5 bytes at offset 53 for version 2 and 5 bytes at
                    // offset 21 for version 1. Zero bytes are removed first, so a short text padded
                    // with zeros keeps no trailing characters.
                    val frequencyVariant = if(bleInterfaceVersion == 2) {
                        // Version 2 slice: offsets 53 to 57.
                        val ba = ByteMapper.copySlice(advertisementBytes,53, 5)
                        val sanitized = ba?.filterNot{it == 0.toByte()}?.toByteArray()
                        ByteMapper.bytesToString(sanitized)
                    } else {
                        // Version 1 slice: offsets 21 to 25. In version 2 these offsets hold the
                        // version bytes (21 to 23) and the RF power (24).
                        val ba = ByteMapper.copySlice(advertisementBytes,21, 5)
                        val sanitized = ba?.filterNot{it == 0.toByte()}?.toByteArray()
                        ByteMapper.bytesToString(sanitized)
                    }
                    // mainVersion, majorVersion and minorVersion exist only in a 62 byte record, and
                    // their offsets depend on the version: 35/36/37 for version 1 and 21/22/23 for
                    // version 2. Any other version or record size gives null.
                    val mainVersion = if(advertisementBytes?.size == 62 && bleInterfaceVersion == 1) { ByteMapper.bytesToInt(advertisementBytes, 35, 1)} else
                             if(advertisementBytes?.size == 62 && bleInterfaceVersion == 2) { ByteMapper.bytesToInt(advertisementBytes, 21, 1)} else null
                    // This follows the same size and version split as mainVersion, one byte
                    // higher: offset 36 for version 1, 22 for version 2.
                    val majorVersion = if(advertisementBytes?.size == 62 && bleInterfaceVersion == 1) { ByteMapper.bytesToInt(advertisementBytes, 36, 1)} else
                        if(advertisementBytes?.size == 62 && bleInterfaceVersion == 2) { ByteMapper.bytesToInt(advertisementBytes, 22, 1)} else null
                    // Offset 37 for version 1 and 23 for version 2, and null otherwise.
                    val minorVersion = if(advertisementBytes?.size == 62 && bleInterfaceVersion == 1) { ByteMapper.bytesToInt(advertisementBytes, 37, 1)} else
                        if(advertisementBytes?.size == 62 && bleInterfaceVersion == 2) { ByteMapper.bytesToInt(advertisementBytes, 23, 1)} else null
                    // RF power is version 2 only, at offset 24, right after minorVersion.
                    val rfPower = if(bleInterfaceVersion == 2) { ByteMapper.bytesToInt(advertisementBytes, 24, 1) } else null
                    // For a version 1 62-byte record, the range is text from the last 23 bytes
                    // (offsets 39 to 61) with zero bytes dropped. For version 2, the 18 bytes from
                    // offset 34 to 51 are turned into integers with a second argument of 3, then
                    // joined with ", ". Any other case gives null.
                    val frequencyRange = if(advertisementBytes?.size == 62 && bleInterfaceVersion == 1) {
                        val ba = ByteMapper.copySlice(advertisementBytes,39, 23)
                        val sanitized = ba?.filterNot { it == 0.toByte() }?.toByteArray()
                        ByteMapper.bytesToString(sanitized)
                    } else
                    if(advertisementBytes?.size == 62 && bleInterfaceVersion == 2) {
                        ByteMapper.bytesToIntArray(ByteMapper.copySlice(advertisementBytes, 34, 18), 3)
                            .joinToString(separator = ", ")
                        } else null
                    // Offset 52 is read whatever the version or record length. In version 2 it
                    // directly follows the 18-byte range slice.
                    val stepSize = ByteMapper.bytesToInt(advertisementBytes, 52, 1)

                    // Both constructors take the same argument list in the same order, so a new Tx
                    // field must be added to both calls.
                    if(payloadDataType == 7) {
                        TxConnectAdvertisement(timeStamp, bluetoothDevice, name, companyID = manufacturerId, bleInterfaceVersion, payloadDataType,
                            serviceAdapterId, ewdDeviceId, carrierFrequency,
                            channel, capsuleType, muteSwitchPosition, errorCode, phantomPower, framingMode,
                            batteryType, batteryStatus, audioClip, capsuleAvailable, batteryLevel, batteryRemainingTime,
                            frequencyVariant, stepSize, frequencyRange, mainVersion, majorVersion, minorVersion, rfPower)
                    } else {
                        TxLiveViewAdvertisement(timeStamp, bluetoothDevice, name, companyID = manufacturerId, bleInterfaceVersion, payloadDataType,
                            serviceAdapterId, ewdDeviceId, carrierFrequency,
                            channel, capsuleType, muteSwitchPosition, errorCode, phantomPower, framingMode,
                            batteryType, batteryStatus, audioClip, capsuleAvailable, batteryLevel, batteryRemainingTime,
                            frequencyVariant, stepSize, frequencyRange, mainVersion, majorVersion, minorVersion, rfPower)
                    }
                }

                else -> {
                    // Every payload type accepted by isSupportedSenWinDevice has its own branch
                    // above. This null is reached only if that filter and this when stop matching.
                    null
                }
            }
        }
    }

}
