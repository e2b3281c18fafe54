/*
 * Turns an Android BLE ScanResult into one of several Advertisement subclasses by reading fixed
 * byte positions from the raw scan record. advertisementFactory reads the interface version and
 * payload type at indexes 7 and 8, passes them with the device name through
 * isSupportedSenWinDevice, then reads the channel byte at 9 and dispatches on the payload type.
 * Each branch decodes its own layout through ByteMapper and hands the values positionally to one
 * constructor, so the argument order must match each class. The layout varies with the interface
 * version and with whether the raw record is exactly (or at least) 62 bytes, and fields outside
 * those conditions are passed as null. Nothing is stored between calls, and a rejected record
 * yields null.
 */
package com.lordetro.ewd_communication.model

import android.bluetooth.BluetoothDevice
import android.bluetooth.le.ScanResult
import com.lordetro.ewd_communication.model.advertisement.Advertisement
import com.lordetro.ewd_communication.model.advertisement.DFUAdvertisement
import com.lordetro.ewd_communication.model.advertisement.EKMonitoringAdvertisement
import com.lordetro.ewd_communication.model.advertisement.EMBondingAdvertisement
import com.lordetro.ewd_communication.model.advertisement.EMMonitoringAdvertisement
import com.lordetro.ewd_communication.model.advertisement.EWDXBondingAdvertisement
import com.lordetro.ewd_communication.model.advertisement.EWDXMonitoringAdvertisement
import com.lordetro.ewd_communication.model.advertisement.SKPBondingAdvertisement
import com.lordetro.ewd_communication.model.advertisement.SKPMonitoringAdvertisement
import com.lordetro.ewd_communication.model.advertisement.SyncAdvertisement
import com.lordetro.ewd_communication.model.advertisement.TxConnectAdvertisement
import com.lordetro.ewd_communication.model.advertisement.TxLiveViewAdvertisement
import com.lordetro.ewd_communication.util.ByteMapper
import java.util.Date

/**
 * Holds no instance state; all members live in the companion object, so callers use
 * ScanResultMapper.advertisementFactory without creating an instance.
 */
class ScanResultMapper {
    companion object {
        /**
         * Raw scan-record index of the interface-version byte. Every position in
         * advertisementFactory is this value plus a field offset, so the version is read at index
         * 7, the payload type at 8 and the channel at 9, and a field written as start + 28 sits at
         * index 35.
         */
        private const val manufacturerSpecificDataStart = 7
        /**
         * Not read from the scan record: the same constant is handed to every advertisement built
         * here, whatever the payload type.
         */
        private const val manufacturerId = 1172
        /**
         * Highest interface version the filter accepts. Inside the branches only 2 is tested for,
         * so any accepted version other than 2 is decoded with the version 1 layout.
         */
        private const val MAX_SUPPORTED_BLE_INTERFACE_VERSION = 2

        /**
         * Gate applied before any payload decoding: all three values must be non-null, the version
         * at most MAX_SUPPORTED_BLE_INTERFACE_VERSION, the payload type one of the listed codes,
         * and the name must begin with "EWD". Types 4 and 5 are absent from the list, so a record
         * with version 2, type 5 and a matching name gives false and advertisementFactory returns
         * null. A payload type added here also needs a branch in the when of advertisementFactory,
         * or it ends in the else and still gives null.
         */
        private fun isSupportedSenWinDevice(bleInterfaceVersion: Int?, payloadDataType: Int?, deviceName: String?) =
            bleInterfaceVersion != null && bleInterfaceVersion <= MAX_SUPPORTED_BLE_INTERFACE_VERSION
                    && payloadDataType != null && payloadDataType in listOf(
                1,
                2,
                3,
                6,
                7,
                8,
                9,
                10,
                11,
                12,
                13,
                14,
                15,
                16,
                17
            )
                    && deviceName != null && deviceName.startsWith("EWD")

        /**
         * Decodes one scan result, returning null when the filter rejects it. Fields are read in a
         * fixed order: version and payload type first, then the filter, then the shared channel
         * byte, then the type-specific layout. Most reads go through ByteMapper with an absolute
         * position and a byte count, and optional fields are guarded by the interface version and
         * by the raw record length of 62 bytes.
         */
        fun advertisementFactory(result: ScanResult): Advertisement? {
            val device: BluetoothDevice = result.device
            // Both the name and the raw bytes come through the nullable scanRecord, so a result
            // without one leaves them null; a null name alone is enough for the filter to reject
            // the result.
            val deviceName = result.scanRecord?.deviceName
            val bytes = result.scanRecord?.bytes
            // Wall-clock milliseconds taken when this method runs, passed as the first argument of
            // every advertisement built below.
            val timestamp = Date().time
            // Version and payload type are read before the filter because the filter needs them;
            // its null checks mean a null from either read ends in a null result.
            val bleInterfaceVersion =
                ByteMapper.bytesToInt(bytes, manufacturerSpecificDataStart, 1)
            val payloadDataType =
                ByteMapper.bytesToInt(bytes, manufacturerSpecificDataStart + 1, 1)

            // Rejected records stop here, before any further byte is read.
            if (isSupportedSenWinDevice(bleInterfaceVersion, payloadDataType, deviceName).not()) {
                return null
            }
            // Read only after the filter passes. For types 3, 10 and 12 this same byte also opens
            // the four-byte customerUUID, and several constructors receive channelNumber in two
            // slots.
            val channelNumber =
                ByteMapper.bytesToInt(bytes, manufacturerSpecificDataStart + 2, 1)


            // Dispatches on the payload type; some codes share a branch (2 and 11, 14 and 15, and
            // 7, 8, 16 and 17) and are told apart inside it only where they build different
            // classes.
            when (payloadDataType) {
                // A sync advertisement carries only the header values; channelNumber fills two
                // constructor slots.
                1 -> return SyncAdvertisement(
                    timestamp,
                    device,
                    deviceName,
                    manufacturerId,
                    bleInterfaceVersion,
                    payloadDataType,
                    channelNumber,
                    channelNumber
                )
                // Types 2 and 11 build the same object. The six bytes after the channel (indexes
                // 10 to 15) are sliced and every zero byte is dropped, wherever it sits, before
                // bytesToString, so a slice [x, y, 0, 0, 0, 0] is converted from [x, y]. The last
                // argument is always null here.
                2, 11 -> {
                    return EMBondingAdvertisement(
                        timestamp,
                        device,
                        deviceName,
                        manufacturerId,
                        bleInterfaceVersion,
                        payloadDataType,
                        channelNumber,
                        channelNumber,
                        ByteMapper.bytesToString(
                            ByteMapper.copySlice(
                                bytes,
                                manufacturerSpecificDataStart + 3,
                                6
                            )
                                ?.filter { it.toInt() != 0 }?.toByteArray()
                        ),
                        null
                    )
                }
                // For this type the customer UUID spans four bytes, starting at the channel byte.
                // The channel byte is therefore both the channelNumber and the first byte of the
                // customer UUID.
                3 -> {
                    // customerUUID covers indexes 9 to 12 and carrierFrequency starts at 13. In
                    // version 2 the frequency takes 13 to 15 and channel is the next byte, 16; in
                    // version 1 the frequency's fourth byte is index 16 itself, which matches
                    // channel being left null. A version 1 raw value of 518250 becomes 518, since
                    // the division truncates.
                    val customerUUID =
                        ByteMapper.bytesToInt(bytes, manufacturerSpecificDataStart + 2, 4)
                    // Only version 2 sends the channel. Version 1 leaves it null.
                    val channel =
                        if (bleInterfaceVersion != 2) null else ByteMapper.bytesToInt(
                            bytes,
                            manufacturerSpecificDataStart + 9,
                            1
                        )
                    // interface version 1 sends four bytes that are scaled down by 1000
                    val carrierFrequency =
                        if (bleInterfaceVersion != 2) ByteMapper.bytesToInt(
                            bytes,
                            manufacturerSpecificDataStart + 6,
                            4
                        )?.let { it / 1000 } else ByteMapper.bytesToInt(
                            bytes,
                            manufacturerSpecificDataStart + 6,
                            3
                        )
                    // Both flag bytes are fetched with getOrNull, so a record shorter than index
                    // 17 or 24 passes null in instead of throwing, and the later ?.get calls carry
                    // any null result through to the constructor.
                    val bitField1 =
                        ByteMapper.bitfieldToBooleanArray(bytes?.getOrNull(manufacturerSpecificDataStart + 10))
                    val bitField2 =
                        ByteMapper.bitfieldToBooleanArray(bytes?.getOrNull(manufacturerSpecificDataStart + 17))

                    // bitField1 goes in both as a whole and as its eight entries, while only
                    // entries 0 to 5 of bitField2 are passed. Indexes 18 to 21 are single-byte
                    // values and 22 to 23 one two-byte value, read whatever the record length; the
                    // last six values (indexes 34 to 39) are read only when the raw record is
                    // exactly 62 bytes and are null otherwise.
                    return EMMonitoringAdvertisement(
                        timestamp,
                        device,
                        deviceName,
                        manufacturerId,
                        bleInterfaceVersion,
                        payloadDataType,
                        channelNumber,
                        customerUUID,
                        carrierFrequency,
                        channel,
                        bitField1,
                        bitField1?.get(0),
                        bitField1?.get(1),
                        bitField1?.get(2),
                        bitField1?.get(3),
                        bitField1?.get(4),
                        bitField1?.get(5),
                        bitField1?.get(6),
                        bitField1?.get(7),
                        ByteMapper.bytesToInt(bytes, manufacturerSpecificDataStart + 11, 1),
                        ByteMapper.bytesToInt(bytes, manufacturerSpecificDataStart + 12, 1),
                        ByteMapper.bytesToInt(bytes, manufacturerSpecificDataStart + 13, 1),
                        ByteMapper.bytesToInt(bytes, manufacturerSpecificDataStart + 14, 1),
                        ByteMapper.bytesToInt(bytes, manufacturerSpecificDataStart + 15, 2),
                        bitField2,
                        bitField2?.get(0),
                        bitField2?.get(1),
                        bitField2?.get(2),
                        bitField2?.get(3),
                        bitField2?.get(4),
                        bitField2?.get(5),
                        if (bytes?.size == 62) ByteMapper.bytesToInt(bytes, manufacturerSpecificDataStart + 27, 1) else null,
                        if (bytes?.size == 62) ByteMapper.bytesToInt(bytes, manufacturerSpecificDataStart + 28, 1) else null,
                        if (bytes?.size == 62) ByteMapper.bytesToInt(bytes, manufacturerSpecificDataStart + 29, 1) else null,
                        if (bytes?.size == 62) ByteMapper.bytesToInt(bytes, manufacturerSpecificDataStart + 30, 1) else null,
                        if (bytes?.size == 62) ByteMapper.bytesToInt(bytes, manufacturerSpecificDataStart + 31, 1) else null,
                        if (bytes?.size == 62) ByteMapper.bytesToInt(bytes, manufacturerSpecificDataStart + 32, 1) else null
                    )
                }
                // Type 13 decodes nothing past the channel byte; its object holds only the shared
                // header values.
                13 -> {
                    return SKPBondingAdvertisement(
                        timestamp,
                        device,
                        deviceName,
                        manufacturerId,
                        bleInterfaceVersion,
                        payloadDataType,
                        channelNumber
                    )
                }
                // Types 14 and 15 share this branch: a three-byte value at indexes 10 to 12,
                // single bytes at 13 and 14, and flag bytes at 15 and 16, all read before the type
                // decides which object is built.
                15, 14 -> {
                    val bitField1 =
                        ByteMapper.bitfieldToBooleanArray(bytes?.getOrNull(manufacturerSpecificDataStart + 8))
                    val bitField2 =
                        ByteMapper.bitfieldToBooleanArray(bytes?.getOrNull(manufacturerSpecificDataStart + 9))

                    // Type 15 builds a TxLiveViewAdvertisement here; type 14 skips this block and
                    // falls through to the SKPMonitoringAdvertisement below.
                    if (payloadDataType != 14) {
                        // Arguments are laid out like the type 7, 8, 16 and 17 call further down:
                        // the flag entries go in the order 0, 1, 6, 7, 2, 3, 4, 5, matching how
                        // that branch passes phantomPower, linkDensityMode, micAndLineDetect,
                        // mainLinkEncryption, batteryType, batteryStatus, audioClip and
                        // capsuleAvailable. The mute value becomes a Boolean through == 1, so
                        // version 1 gives false (null == 1) and version 2 gives true only for a
                        // raw 1. The seven trailing nulls sit where that branch passes keyLock,
                        // ledStatus, liveTxView, muteConfig, lowCut, trim and cableEmulation.
                        return TxLiveViewAdvertisement(
                            timestamp,
                            device,
                            deviceName,
                            manufacturerId,
                            bleInterfaceVersion,
                            payloadDataType,
                            channelNumber,
                            channelNumber,
                            ByteMapper.bytesToInt(bytes, manufacturerSpecificDataStart + 3, 3),
                            ByteMapper.bytesToInt(bytes, manufacturerSpecificDataStart + 6, 1),
                            ByteMapper.bytesToInt(bytes, manufacturerSpecificDataStart + 7, 1),
                            (if (bleInterfaceVersion != 2) null else ByteMapper.bytesToInt(bytes, manufacturerSpecificDataStart + 10, 1)) == 1,
                            if (bleInterfaceVersion != 2) null else ByteMapper.bytesToInt(bytes, manufacturerSpecificDataStart + 11, 1),
                            bitField1?.get(0),
                            bitField1?.get(1),
                            bitField1?.get(6),
                            bitField1?.get(7),
                            bitField1?.get(2),
                            bitField1?.get(3),
                            bitField1?.get(4),
                            bitField1?.get(5),
                            if (bleInterfaceVersion != 2) null else ByteMapper.bytesToInt(bytes, manufacturerSpecificDataStart + 12, 1),
                            if (bleInterfaceVersion != 2) null else ByteMapper.bytesToInt(bytes, manufacturerSpecificDataStart + 13, 2),
                            if (bleInterfaceVersion == 2 && bytes?.size == 62) ByteMapper.bytesToString(
                                ByteMapper.copySlice(
                                    bytes,
                                    manufacturerSpecificDataStart + 47,
                                    5
                                )
                                    ?.filter { it.toInt() != 0 }?.toByteArray()
                            ) else null,
                            if (bleInterfaceVersion == 2 && bytes?.size == 62) ByteMapper.bytesToInt(bytes, manufacturerSpecificDataStart + 46, 1) else null,
                            if (bleInterfaceVersion == 2 && bytes?.size == 62) ByteMapper.bytesToIntArray(
                                ByteMapper.copySlice(bytes, manufacturerSpecificDataStart + 28, 18),
                                3
                            ).joinToString(", ") else null,
                            if (bleInterfaceVersion != 2) null else ByteMapper.bytesToInt(bytes, manufacturerSpecificDataStart + 15, 1),
                            if (bleInterfaceVersion != 2) null else ByteMapper.bytesToInt(bytes, manufacturerSpecificDataStart + 16, 1),
                            if (bleInterfaceVersion != 2) null else ByteMapper.bytesToInt(bytes, manufacturerSpecificDataStart + 17, 1),
                            if (bleInterfaceVersion != 2) null else ByteMapper.bytesToInt(bytes, manufacturerSpecificDataStart + 18, 1),
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null
                        )
                    }

                    // Type 14 reuses the values read for type 15 but in a different order: the
                    // byte at index 25 comes before 19 and the two-byte 20 to 21, channelNumber
                    // fills two slots, and only entries 0 to 3 of the second flag byte are passed.
                    // The four-byte value at 35 to 38 and the fields at 39 to 45 need both version
                    // 2 and a 62-byte record, and the mute Boolean from index 17 is false for
                    // version 1.
                    return SKPMonitoringAdvertisement(
                        timestamp,
                        device,
                        deviceName,
                        manufacturerId,
                        bleInterfaceVersion,
                        payloadDataType,
                        channelNumber,
                        if (bytes?.size == 62 && bleInterfaceVersion == 2) ByteMapper.bytesToInt(bytes, manufacturerSpecificDataStart + 28, 4) else null,
                        ByteMapper.bytesToInt(bytes, manufacturerSpecificDataStart + 3, 3),
                        ByteMapper.bytesToInt(bytes, manufacturerSpecificDataStart + 6, 1),
                        channelNumber,
                        ByteMapper.bytesToInt(bytes, manufacturerSpecificDataStart + 7, 1),
                        if (bleInterfaceVersion != 2) null else ByteMapper.bytesToInt(bytes, manufacturerSpecificDataStart + 18, 1),
                        if (bleInterfaceVersion != 2) null else ByteMapper.bytesToInt(bytes, manufacturerSpecificDataStart + 12, 1),
                        if (bleInterfaceVersion != 2) null else ByteMapper.bytesToInt(bytes, manufacturerSpecificDataStart + 13, 2),
                        bitField1?.get(0),
                        bitField1?.get(1),
                        bitField1?.get(2),
                        bitField1?.get(3),
                        bitField1?.get(4),
                        bitField1?.get(5),
                        bitField1?.get(6),
                        bitField1?.get(7),
                        bitField2?.get(0),
                        bitField2?.get(1),
                        bitField2?.get(2),
                        bitField2?.get(3),
                        if (bleInterfaceVersion != 2) null else ByteMapper.bytesToInt(bytes, manufacturerSpecificDataStart + 15, 1),
                        if (bleInterfaceVersion != 2) null else ByteMapper.bytesToInt(bytes, manufacturerSpecificDataStart + 16, 1),
                        if (bleInterfaceVersion != 2) null else ByteMapper.bytesToInt(bytes, manufacturerSpecificDataStart + 17, 1),
                        if (bytes?.size == 62 && bleInterfaceVersion == 2) ByteMapper.bytesToInt(bytes, manufacturerSpecificDataStart + 32, 2) else null,
                        if (bytes?.size == 62 && bleInterfaceVersion == 2) ByteMapper.bytesToInt(bytes, manufacturerSpecificDataStart + 34, 2) else null,
                        if (bytes?.size == 62 && bleInterfaceVersion == 2) ByteMapper.bytesToInt(bytes, manufacturerSpecificDataStart + 36, 2) else null,
                        if (bytes?.size == 62 && bleInterfaceVersion == 2) ByteMapper.bytesToInt(bytes, manufacturerSpecificDataStart + 38, 1) else null,
                        (if (bleInterfaceVersion != 2) null else ByteMapper.bytesToInt(bytes, manufacturerSpecificDataStart + 10, 1)) == 1,
                        if (bleInterfaceVersion != 2) null else ByteMapper.bytesToInt(bytes, manufacturerSpecificDataStart + 11, 1)
                    )
                }

                // Like sync, a DFU advertisement carries only the header values, with
                // channelNumber passed twice.
                6 -> {
                    return DFUAdvertisement(
                        timestamp,
                        device,
                        deviceName,
                        manufacturerId,
                        bleInterfaceVersion,
                        payloadDataType,
                        channelNumber,
                        channelNumber
                    )
                }
                // This uses the same customerUUID, channel and carrierFrequency layout as type 3,
                // but the bit fields sit at offsets 10, 11, 15 and 16.
                12 -> {
                    val customerUUID =
                        ByteMapper.bytesToInt(bytes, manufacturerSpecificDataStart + 2, 4)
                    val channel =
                        if (bleInterfaceVersion != 2) null else ByteMapper.bytesToInt(
                            bytes,
                            manufacturerSpecificDataStart + 9,
                            1
                        )
                    // interface version 1 sends four bytes that are scaled down by 1000
                    val carrierFrequency =
                        if (bleInterfaceVersion != 2) ByteMapper.bytesToInt(
                            bytes,
                            manufacturerSpecificDataStart + 6,
                            4
                        )?.let { it / 1000 } else ByteMapper.bytesToInt(
                            bytes,
                            manufacturerSpecificDataStart + 6,
                            3
                        )
                    // Four flag bytes sit at indexes 17, 18, 22 and 23; the single bytes between
                    // them, at 19, 20 and 21, are passed as plain numbers and read regardless of
                    // record length.
                    val bitField1 =
                        ByteMapper.bitfieldToBooleanArray(bytes?.getOrNull(manufacturerSpecificDataStart + 10))
                    val bitField2 =
                        ByteMapper.bitfieldToBooleanArray(bytes?.getOrNull(manufacturerSpecificDataStart + 11))
                    val bitField3 =
                        ByteMapper.bitfieldToBooleanArray(bytes?.getOrNull(manufacturerSpecificDataStart + 15))
                    val bitField4 =
                        ByteMapper.bitfieldToBooleanArray(bytes?.getOrNull(manufacturerSpecificDataStart + 16))

                    // The extended values are not passed in index order: the constructor takes 39,
                    // then the two-byte 40 to 41, then 33 to 35, before the always-read 19 to 21.
                    // Every value past index 32 depends on a 62-byte record, and the last four (45
                    // to 51) also need version 2. From the flag bytes, bitField2 passes entries 0
                    // to 4 and bitField4 entries 0 to 3.
                    return EKMonitoringAdvertisement(
                        timestamp,
                        device,
                        deviceName,
                        manufacturerId,
                        bleInterfaceVersion,
                        payloadDataType,
                        channelNumber,
                        customerUUID,
                        carrierFrequency,
                        channel,
                        bitField1?.get(0),
                        bitField1?.get(1),
                        bitField1?.get(2),
                        bitField1?.get(3),
                        bitField1?.get(4),
                        bitField1?.get(5),
                        bitField1?.get(6),
                        bitField1?.get(7),
                        bitField2?.get(0),
                        bitField2?.get(1),
                        bitField2?.get(2),
                        bitField2?.get(3),
                        bitField2?.get(4),
                        if (bytes?.size == 62) ByteMapper.bytesToInt(bytes, manufacturerSpecificDataStart + 32, 1) else null,
                        if (bytes?.size == 62) ByteMapper.bytesToInt(bytes, manufacturerSpecificDataStart + 33, 2) else null,
                        if (bytes?.size == 62) ByteMapper.bytesToInt(bytes, manufacturerSpecificDataStart + 26, 1) else null,
                        if (bytes?.size == 62) ByteMapper.bytesToInt(bytes, manufacturerSpecificDataStart + 27, 1) else null,
                        if (bytes?.size == 62) ByteMapper.bytesToInt(bytes, manufacturerSpecificDataStart + 28, 1) else null,
                        ByteMapper.bytesToInt(bytes, manufacturerSpecificDataStart + 12, 1),
                        ByteMapper.bytesToInt(bytes, manufacturerSpecificDataStart + 13, 1),
                        ByteMapper.bytesToInt(bytes, manufacturerSpecificDataStart + 14, 1),
                        if (bytes?.size == 62) ByteMapper.bytesToInt(bytes, manufacturerSpecificDataStart + 35, 1) else null,
                        if (bytes?.size == 62) ByteMapper.bytesToInt(bytes, manufacturerSpecificDataStart + 36, 2) else null,
                        bitField3?.get(0),
                        bitField3?.get(1),
                        bitField3?.get(2),
                        bitField3?.get(3),
                        bitField3?.get(4),
                        bitField3?.get(5),
                        bitField3?.get(6),
                        bitField3?.get(7),
                        bitField4?.get(0),
                        bitField4?.get(1),
                        bitField4?.get(2),
                        bitField4?.get(3),
                        if (bytes?.size == 62) ByteMapper.bytesToInt(bytes, manufacturerSpecificDataStart + 29, 1) else null,
                        if (bytes?.size == 62) ByteMapper.bytesToInt(bytes, manufacturerSpecificDataStart + 30, 1) else null,
                        if (bytes?.size == 62) ByteMapper.bytesToInt(bytes, manufacturerSpecificDataStart + 31, 1) else null,
                        if (bytes?.size == 62 && bleInterfaceVersion == 2) ByteMapper.bytesToInt(bytes, manufacturerSpecificDataStart + 38, 2) else null,
                        if (bytes?.size == 62 && bleInterfaceVersion == 2) ByteMapper.bytesToInt(bytes, manufacturerSpecificDataStart + 40, 2) else null,
                        if (bytes?.size == 62 && bleInterfaceVersion == 2) ByteMapper.bytesToInt(bytes, manufacturerSpecificDataStart + 42, 2) else null,
                        if (bytes?.size == 62 && bleInterfaceVersion == 2) ByteMapper.bytesToInt(bytes, manufacturerSpecificDataStart + 44, 1) else null
                    )
                }
                // Type 10 also starts its four-byte customerUUID on the channel byte (indexes 9 to
                // 12), but unlike types 3 and 12 the next fields do not depend on the version: a
                // single byte at 13 and a three-byte value at 14 to 16, with no division by 1000.
                // Flag bytes sit at 17, 18, 24 and 25.
                10 -> {
                    val customerUUID =
                        ByteMapper.bytesToInt(bytes, manufacturerSpecificDataStart + 2, 4)
                    val bitField1 =
                        ByteMapper.bitfieldToBooleanArray(bytes?.getOrNull(manufacturerSpecificDataStart + 10))
                    val bitField2 =
                        ByteMapper.bitfieldToBooleanArray(bytes?.getOrNull(manufacturerSpecificDataStart + 11))
                    val bitField3 =
                        ByteMapper.bitfieldToBooleanArray(bytes?.getOrNull(manufacturerSpecificDataStart + 17))
                    val bitField4 =
                        ByteMapper.bitfieldToBooleanArray(bytes?.getOrNull(manufacturerSpecificDataStart + 18))

                    // bitField1 and bitField2 go in whole and as entries 0 to 6 each, bitField3 as
                    // all eight entries and bitField4 as 0 to 2. All values from index 35 on need
                    // a 62-byte record; index 38 is the only one in this mapper read through
                    // signedBytesToInt, and indexes 41 and 42 become Booleans through == 1, so
                    // they are false when the record is shorter or the byte is anything but 1. The
                    // final 8-byte text (53 to 60) loses its zero bytes before conversion.
                    return EWDXMonitoringAdvertisement(
                        timestamp,
                        device,
                        deviceName,
                        manufacturerId,
                        bleInterfaceVersion,
                        payloadDataType,
                        channelNumber,
                        customerUUID,
                        ByteMapper.bytesToInt(bytes, manufacturerSpecificDataStart + 6, 1),
                        ByteMapper.bytesToInt(bytes, manufacturerSpecificDataStart + 7, 3),
                        bitField1,
                        bitField2,
                        bitField1?.get(0),
                        bitField1?.get(1),
                        bitField1?.get(2),
                        bitField1?.get(3),
                        bitField1?.get(4),
                        bitField1?.get(5),
                        bitField1?.get(6),
                        bitField2?.get(0),
                        bitField2?.get(1),
                        bitField2?.get(2),
                        bitField2?.get(3),
                        bitField2?.get(4),
                        bitField2?.get(5),
                        bitField2?.get(6),
                        if (bytes?.size == 62) ByteMapper.bytesToInt(bytes, manufacturerSpecificDataStart + 28, 1) else null,
                        if (bytes?.size == 62) ByteMapper.bytesToInt(bytes, manufacturerSpecificDataStart + 29, 1) else null,
                        if (bytes?.size == 62) ByteMapper.bytesToInt(bytes, manufacturerSpecificDataStart + 30, 1) else null,
                        if (bytes?.size == 62) ByteMapper.signedBytesToInt(bytes, manufacturerSpecificDataStart + 31, 1) else null,
                        if (bytes?.size == 62) ByteMapper.bytesToInt(bytes, manufacturerSpecificDataStart + 32, 1) else null,
                        if (bytes?.size == 62) ByteMapper.bytesToInt(bytes, manufacturerSpecificDataStart + 33, 1) else null,
                        (if (bytes?.size == 62) ByteMapper.bytesToInt(bytes, manufacturerSpecificDataStart + 34, 1) else null) == 1,
                        (if (bytes?.size == 62) ByteMapper.bytesToInt(bytes, manufacturerSpecificDataStart + 35, 1) else null) == 1,
                        ByteMapper.bytesToInt(bytes, manufacturerSpecificDataStart + 12, 1),
                        ByteMapper.bytesToInt(bytes, manufacturerSpecificDataStart + 13, 1),
                        ByteMapper.bytesToInt(bytes, manufacturerSpecificDataStart + 14, 1),
                        ByteMapper.bytesToInt(bytes, manufacturerSpecificDataStart + 15, 2),
                        bitField3,
                        bitField4,
                        bitField3?.get(0),
                        bitField3?.get(1),
                        bitField3?.get(2),
                        bitField3?.get(3),
                        bitField3?.get(4),
                        bitField3?.get(5),
                        bitField3?.get(6),
                        bitField3?.get(7),
                        bitField4?.get(0),
                        bitField4?.get(1),
                        bitField4?.get(2),
                        if (bytes?.size == 62) ByteMapper.bytesToInt(bytes, manufacturerSpecificDataStart + 36, 1) else null,
                        if (bytes?.size == 62) ByteMapper.bytesToInt(bytes, manufacturerSpecificDataStart + 37, 1) else null,
                        if (bytes?.size == 62) ByteMapper.bytesToInt(bytes, manufacturerSpecificDataStart + 38, 1) else null,
                        if (bytes?.size == 62) ByteMapper.bytesToInt(bytes, manufacturerSpecificDataStart + 39, 1) else null,
                        if (bytes?.size == 62) ByteMapper.bytesToInt(bytes, manufacturerSpecificDataStart + 40, 1) else null,
                        if (bytes?.size == 62) ByteMapper.bytesToInt(bytes, manufacturerSpecificDataStart + 41, 1) else null,
                        if (bytes?.size == 62) ByteMapper.bytesToInt(bytes, manufacturerSpecificDataStart + 42, 1) else null,
                        if (bytes?.size == 62) ByteMapper.bytesToInt(bytes, manufacturerSpecificDataStart + 43, 1) else null,
                        if (bytes?.size == 62) ByteMapper.bytesToInt(bytes, manufacturerSpecificDataStart + 44, 1) else null,
                        if (bytes?.size == 62) ByteMapper.bytesToInt(bytes, manufacturerSpecificDataStart + 45, 1) else null,
                        if (bytes?.size == 62) ByteMapper.bytesToString(
                            ByteMapper.copySlice(
                                bytes,
                                manufacturerSpecificDataStart + 46,
                                8
                            )
                                ?.filter { it.toInt() != 0 }?.toByteArray()
                        ) else null
                    )
                }

                // Type 9 carries only header values; the two nulls sit between the two
                // channelNumber slots.
                9 -> {
                    return EWDXBondingAdvertisement(
                        timestamp,
                        device,
                        deviceName,
                        manufacturerId,
                        bleInterfaceVersion,
                        payloadDataType,
                        channelNumber,
                        null,
                        null,
                        channelNumber
                    )

                }
                // Types 7, 8, 16 and 17 share one layout with the frequency right after the
                // channel, at index 10, instead of at 13 as in types 3 and 12. In version 2 it
                // takes indexes 10 to 12 and channel is 13; in version 1 the four frequency bytes
                // 10 to 13 cover that byte, and channel stays null.
                7,8,16,17 -> {
                    // interface version 1 sends four bytes that are scaled down by 1000
                    val carrierFrequency =
                        if (bleInterfaceVersion != 2) ByteMapper.bytesToInt(
                            bytes,
                            manufacturerSpecificDataStart + 3,
                            4
                        )?.let { it / 1000 } else ByteMapper.bytesToInt(bytes, manufacturerSpecificDataStart + 3, 3)
                    val channel =
                        if (bleInterfaceVersion != 2) null else ByteMapper.bytesToInt(
                            bytes,
                            manufacturerSpecificDataStart + 6,
                            1
                        )
                    // capsuleType at index 14 and the first flag byte at 15 are read for both
                    // versions and never shift with extraOffset.
                    val capsuleType =
                        ByteMapper.bytesToInt(bytes, manufacturerSpecificDataStart + 7, 1)
                    val bitField1 =
                        ByteMapper.bitfieldToBooleanArray(bytes?.getOrNull(manufacturerSpecificDataStart + 8))
                    // Version 1 keeps only entries 2 and 3 (batteryType and batteryStatus); the
                    // other six bits are null unless the interface version is 2.
                    val bitField1phantomPower = if (bleInterfaceVersion==2) bitField1?.get(0) else null
                    val bitField1linkDensityMode = if (bleInterfaceVersion==2) bitField1?.get(1) else null
                    val bitField1batteryType = bitField1?.get(2)
                    val bitField1batteryStatus = bitField1?.get(3)
                    val bitField1audioClip = if (bleInterfaceVersion==2) bitField1?.get(4) else null
                    val bitField1capsuleAvailable = if (bleInterfaceVersion==2) bitField1?.get(5) else null
                    val bitField1micAndLineDetect = if (bleInterfaceVersion==2) bitField1?.get(6) else null
                    val bitField1mainLinkEncryption = if (bleInterfaceVersion==2) bitField1?.get(7) else null

                    // payload types 16 and 17 carry a second bit field, which shifts the following fields by one byte
                    val hasSecondBitField = payloadDataType==16 || payloadDataType==17
                    // The bit field sits at offset 9. This is why every later offset in this
                    // branch adds extraOffset. For example, batteryRemainingTime is read at
                    // 7 + 12 = 19 for types 7 and 8, and at 20 for types 16 and 17.
                    val bitField2 =
                        if (hasSecondBitField) ByteMapper.bitfieldToBooleanArray(bytes?.getOrNull(manufacturerSpecificDataStart + 9)) else null
                    // Only the first three entries of the second flag byte are used, and for types
                    // 7 and 8 all three stay null because bitField2 is never read for them.
                    val bitField2keyLock = if (hasSecondBitField) bitField2?.get(0) else null
                    val bitField2ledStatus = if (hasSecondBitField) bitField2?.get(1) else null
                    val bitField2liveTxView = if (hasSecondBitField) bitField2?.get(2) else null
                    val extraOffset = if (hasSecondBitField) 1 else 0

                    // Version 2 only. Type 7 reads the mute position at index 16, while type 16
                    // finds its second flag byte there and reads the mute position at 17.
                    val muteSwitchPosition =
                        if (bleInterfaceVersion != 2) null else ByteMapper.bytesToInt(
                            bytes,
                            manufacturerSpecificDataStart + 9 + extraOffset,
                            1
                        )
                    // Version 2 only, at index 17, or 18 when the second flag byte is present.
                    val errorCode =
                        if (bleInterfaceVersion != 2) null else ByteMapper.bytesToInt(
                            bytes,
                            manufacturerSpecificDataStart + 10 + extraOffset,
                            1
                        )
                    // Read for both versions, just before the two-byte remaining time: index 18
                    // for types 7 and 8, 19 for types 16 and 17.
                    val batteryLevel =
                        ByteMapper.bytesToInt(bytes, manufacturerSpecificDataStart + 11 + extraOffset, 1)
                    val batteryRemainingTime =
                        ByteMapper.bytesToInt(bytes, manufacturerSpecificDataStart + 12 + extraOffset, 2)
                    // Version 1 reads the 5-byte text right after the battery remaining time.
                    // Version 2 reads it from a later position. Zero bytes are dropped before
                    // conversion, so padding does not end up in the string.
                    val frequencyVariant =
                        if (bleInterfaceVersion != 2) ByteMapper.bytesToString(
                            ByteMapper.copySlice(
                                bytes,
                                manufacturerSpecificDataStart + 14 + extraOffset,
                                5
                            )
                                ?.filter { it.toInt() != 0 }?.toByteArray()
                        ) else ByteMapper.bytesToString(
                            ByteMapper.copySlice(
                                bytes,
                                manufacturerSpecificDataStart + 46 + extraOffset,
                                5
                            )
                                ?.filter { it.toInt() != 0 }?.toByteArray()
                        )
                    // For version 1 the main version comes from the fixed index 35 and only in an
                    // exactly 62-byte record; for version 2 it is read at 21 or 22, the same byte
                    // version 1 uses to start its frequencyVariant text, and only when the record
                    // has at least 62 bytes. The version 1 values that need a 62-byte record
                    // (indexes 35, 36, 37 and 39 onward) sit at fixed positions that ignore
                    // extraOffset.
                    val mainVersion =
                        if (bytes?.size == 62 && bleInterfaceVersion == 1) ByteMapper.bytesToInt(bytes, manufacturerSpecificDataStart + 28, 1) else if (bytes?.size!! >= 62 && bleInterfaceVersion == 2) ByteMapper.bytesToInt(bytes, manufacturerSpecificDataStart + 14 + extraOffset, 1) else null
                    // Version 1 takes a 23-byte text at indexes 39 to 61, ending on the last byte
                    // of a 62-byte record, with zero bytes removed. Version 2 slices 18 bytes
                    // starting at 34 (35 with the second flag byte), hands them to bytesToIntArray
                    // with 3 and joins the resulting numbers with ", ".
                    val frequencyRange =
                        if (bytes.size == 62 && bleInterfaceVersion == 1) ByteMapper.bytesToString(
                            ByteMapper.copySlice(
                                bytes,
                                manufacturerSpecificDataStart + 32,
                                23
                            )?.filter { it.toInt() != 0 }?.toByteArray()
                        ) else if (bytes.size >= 62 && bleInterfaceVersion == 2) ByteMapper.bytesToIntArray(
                            ByteMapper.copySlice(
                                bytes,
                                manufacturerSpecificDataStart + 27 + extraOffset,
                                18
                            ),
                            3
                        ).joinToString(", ") else null

                    // The same byte supplies muteConfig and lowCut through splitByte at 4. The byte
                    // after it supplies cableEmulation and trim through splitByte at 5. All four
                    // are null unless the second bit field is present, or if the byte is past the
                    // end of the record.
                    val muteConfig = if (hasSecondBitField) bytes.getOrNull(manufacturerSpecificDataStart + 51 + extraOffset)?.let { ByteMapper.splitByte(it, 4)[0] } else null
                    // Only types 16 and 17 reach these reads, so extraOffset is 1 and the two
                    // bytes are indexes 59 and 60 of the record.
                    val lowCut = if (hasSecondBitField) bytes.getOrNull(manufacturerSpecificDataStart + 51 + extraOffset)?.let { ByteMapper.splitByte(it, 4)[1] } else null
                    val cableEmulation = if (hasSecondBitField) bytes.getOrNull(manufacturerSpecificDataStart + 52 + extraOffset)?.let { ByteMapper.splitByte(it, 5)[0] } else null
                    // Declared var so the negative adjustment below can replace the value read
                    // here.
                    var trim = if (hasSecondBitField) bytes.getOrNull(manufacturerSpecificDataStart + 52 + extraOffset)?.let { ByteMapper.splitByte(it, 5)[1] } else null
                    // raw trim values above 16 stand for negative trims
                    if (trim != null && trim > 16) {
                        // Raw 17 becomes -15 and raw 20 becomes -12, while 16 and below are kept
                        // as read.
                        trim = trim - 32
                    }

                    // Types 8 and 17 build a TxLiveViewAdvertisement here; types 7 and 16 fall
                    // through to the TxConnectAdvertisement below.
                    if (payloadDataType != 7 && payloadDataType != 16) {
                        // The mute Boolean is false for version 1, because muteSwitchPosition is
                        // null there. The single byte at 45 plus extraOffset is read without a
                        // version or length check. The two values after mainVersion follow its
                        // pattern: fixed indexes 36 and 37 in an exactly 62-byte version 1 record,
                        // or 22 and 23 (23 and 24 with the second flag byte) for version 2 with at
                        // least 62 bytes.
                        return TxLiveViewAdvertisement(
                            timestamp,
                            device,
                            deviceName,
                            manufacturerId,
                            bleInterfaceVersion,
                            payloadDataType,
                            channelNumber,
                            channelNumber,
                            carrierFrequency,
                            channel,
                            capsuleType,
                            muteSwitchPosition == 1,
                            errorCode,
                            bitField1phantomPower,
                            bitField1linkDensityMode,
                            bitField1micAndLineDetect,
                            bitField1mainLinkEncryption,
                            bitField1batteryType,
                            bitField1batteryStatus,
                            bitField1audioClip,
                            bitField1capsuleAvailable,
                            batteryLevel,
                            batteryRemainingTime,
                            frequencyVariant,
                            ByteMapper.bytesToInt(bytes, manufacturerSpecificDataStart + 45 + extraOffset, 1),
                            frequencyRange,
                            mainVersion,
                            if (bytes.size == 62 && bleInterfaceVersion == 1) ByteMapper.bytesToInt(bytes, manufacturerSpecificDataStart + 29, 1) else if (bytes.size >= 62 && bleInterfaceVersion == 2) ByteMapper.bytesToInt(bytes, manufacturerSpecificDataStart + 15 + extraOffset, 1) else null,
                            if (bytes.size == 62 && bleInterfaceVersion == 1) ByteMapper.bytesToInt(bytes, manufacturerSpecificDataStart + 30, 1) else if (bytes.size >= 62 && bleInterfaceVersion == 2) ByteMapper.bytesToInt(bytes, manufacturerSpecificDataStart + 16 + extraOffset, 1) else null,
                            if (bleInterfaceVersion != 2) null else ByteMapper.bytesToInt(bytes, manufacturerSpecificDataStart + 17 + extraOffset, 1),
                            bitField2keyLock,
                            bitField2ledStatus,
                            bitField2liveTxView,
                            muteConfig,
                            lowCut,
                            trim,
                            cableEmulation
                        )
                    }
                    // This call matches the TxLiveViewAdvertisement call above argument for
                    // argument, so a change to one layout needs the same change in the other.
                    return TxConnectAdvertisement(
                        timestamp,
                        device,
                        deviceName,
                        manufacturerId,
                        bleInterfaceVersion,
                        payloadDataType,
                        channelNumber,
                        channelNumber,
                        carrierFrequency,
                        channel,
                        capsuleType,
                        muteSwitchPosition == 1,
                        errorCode,
                        bitField1phantomPower,
                        bitField1linkDensityMode,
                        bitField1micAndLineDetect,
                        bitField1mainLinkEncryption,
                        bitField1batteryType,
                        bitField1batteryStatus,
                        bitField1audioClip,
                        bitField1capsuleAvailable,
                        batteryLevel,
                        batteryRemainingTime,
                        frequencyVariant,
                        ByteMapper.bytesToInt(bytes, manufacturerSpecificDataStart + 45 + extraOffset, 1),
                        frequencyRange,
                        mainVersion,
                        if (bytes.size == 62 && bleInterfaceVersion == 1) ByteMapper.bytesToInt(bytes, manufacturerSpecificDataStart + 29, 1) else if (bytes.size >= 62 && bleInterfaceVersion == 2) ByteMapper.bytesToInt(bytes, manufacturerSpecificDataStart + 15 + extraOffset, 1) else null,
                        if (bytes.size == 62 && bleInterfaceVersion == 1) ByteMapper.bytesToInt(bytes, manufacturerSpecificDataStart + 30, 1) else if (bytes.size >= 62 && bleInterfaceVersion == 2) ByteMapper.bytesToInt(bytes, manufacturerSpecificDataStart + 16 + extraOffset, 1) else null,
                        if (bleInterfaceVersion != 2) null else ByteMapper.bytesToInt(bytes, manufacturerSpecificDataStart + 17 + extraOffset, 1),
                        bitField2keyLock,
                        bitField2ledStatus,
                        bitField2liveTxView,
                        muteConfig,
                        lowCut,
                        trim,
                        cableEmulation
                    )

                }


                else -> return null
            }
        }
    }
}
