/*
 * Maps signed device response codes to named outcomes: the largest Int is success, 0 is NONE and
 * negative numbers are errors. fromInt counts any non-negative number as SUCCESS and looks up
 * negative numbers by exact match. toDartString gives names of the form
 * "RecordControlResponseCode.name".
 */
package com.lordetro.ewd_communication.communication

enum class RecordControlResponseCode(val value: Int) {
    /**
     * fromInt returns SUCCESS for any value of 0 or more, so this stored value is never compared
     * during lookup.
     */
    SUCCESS(Int.MAX_VALUE),
    OP_CODE_NOT_SUPPORTED(-1),
    INVALID_DATA(-2),

    NO_SD_CARD(-18),
    UNABLE_TO_INIT_DISC(-19),
    UNABLE_TO_MOUNT_DISC(-20),
    UNABLE_TO_FORMAT_DISC(-21),

    FORMATTING_IS_STILL_RUNNING(-34),
    RECORDING_IS_STILL_RUNNING(-35),

    NO_SPACE_ON_DISC(-50),
    NO_FREE_FILE_INDEX_ON_DISC(-51),
    UNABLE_TO_CREATE_FILE(-52),
    ONLY_10_MINUTES_ON_DISC(-53),

    DIRECTORY_VIEW_ON_LAST_PAGE(-66),
    /**
     * Entries are not in value order here (-36 sits among -66 and -67). Lookup matches exact
     * values, so declaration order does not change any result.
     */
    DIRECTORY_VIEW_IS_STILL_RUNNING(-36),
    TEST_RAMP_CHECK_IS_STILL_RUNNING(-37),
    TEST_MAX_SPEED_IS_STILL_RUNNING(-3),
    RECORDING_BUFFERS_FULL(-54),
    RECORDING_WRITE_ERROR(-55),
    DIRECTORY_VIEW_INVALID_PAGE(-67),

    TEST_RAMP_CHECK_FAIL(-82),
    TEST_RAMP_CHECK_INVALID_INDEX(-83),

    TEST_MAX_SPEED_CREATE_FILE_FAIL(-98),
    TEST_MAX_SPEED_WRITE_FAIL(-99),

    NO_WAVE_FORMAT_CHANGE_WHEN_SD_BUSY(-114),

    NO_MUTE_ON_DROPOUT_CHANGE_WHEN_SD_BUSY(-130),

    /**
     * fromInt never returns NONE, because 0 counts as success. It is reached only by direct
     * reference.
     */
    NONE(0);


    companion object {
        fun fromInt(value: Int): RecordControlResponseCode {
            return when {
                // For example, fromInt(0) and fromInt(5) both return SUCCESS.
                value >= 0 -> SUCCESS
                else -> values().first { it.value == value }
            }
        }

        /**
         * Only NONE falls to else and becomes "RecordControlResponseCode.none".
         */
        fun toDartString(value: RecordControlResponseCode): String {
            return when (value) {
                SUCCESS -> "RecordControlResponseCode.success"
                OP_CODE_NOT_SUPPORTED -> "RecordControlResponseCode.opCodeNotSupported"
                INVALID_DATA -> "RecordControlResponseCode.invalidData"
                NO_SD_CARD -> "RecordControlResponseCode.noSdCard"
                UNABLE_TO_INIT_DISC -> "RecordControlResponseCode.unableToInitDisc"
                UNABLE_TO_MOUNT_DISC -> "RecordControlResponseCode.unableToMountDisc"
                UNABLE_TO_FORMAT_DISC -> "RecordControlResponseCode.unableToFormatDisc"

                FORMATTING_IS_STILL_RUNNING -> "RecordControlResponseCode.formattingIsStillRunning"
                RECORDING_IS_STILL_RUNNING -> "RecordControlResponseCode.recordingIsStillRunning"
                DIRECTORY_VIEW_IS_STILL_RUNNING -> "RecordControlResponseCode.directoryViewIsStillRunning"
                TEST_RAMP_CHECK_IS_STILL_RUNNING -> "RecordControlResponseCode.testRampCheckIsStillRunning"
                TEST_MAX_SPEED_IS_STILL_RUNNING -> "RecordControlResponseCode.testMaxSpeedIsStillRunning"

                NO_SPACE_ON_DISC -> "RecordControlResponseCode.noSpaceOnDisc"
                NO_FREE_FILE_INDEX_ON_DISC -> "RecordControlResponseCode.noFreeFileIndexOnDisc"
                UNABLE_TO_CREATE_FILE -> "RecordControlResponseCode.unableToCreateFile"
                ONLY_10_MINUTES_ON_DISC -> "RecordControlResponseCode.only10MinutesOnDisc"
                RECORDING_BUFFERS_FULL -> "RecordControlResponseCode.recordingBuffersFull"
                RECORDING_WRITE_ERROR -> "RecordControlResponseCode.recordingWriteError"

                DIRECTORY_VIEW_ON_LAST_PAGE -> "RecordControlResponseCode.directoryViewOnLastPage"
                DIRECTORY_VIEW_INVALID_PAGE -> "RecordControlResponseCode.directoryViewInvalidPage"

                TEST_RAMP_CHECK_FAIL -> "RecordControlResponseCode.testRampCheckFail"
                TEST_RAMP_CHECK_INVALID_INDEX -> "RecordControlResponseCode.testRampCheckInvalidIndex"

                TEST_MAX_SPEED_CREATE_FILE_FAIL -> "RecordControlResponseCode.testMaxSpeedCreateFileFail"
                TEST_MAX_SPEED_WRITE_FAIL -> "RecordControlResponseCode.testMaxSpeedWriteFail"

                NO_WAVE_FORMAT_CHANGE_WHEN_SD_BUSY -> "RecordControlResponseCode.noWaveFormatChangeWhenSdBusy"
                NO_MUTE_ON_DROPOUT_CHANGE_WHEN_SD_BUSY -> "RecordControlResponseCode.noMuteOnDropoutChangeWhenSdBusy"
                else -> "RecordControlResponseCode.none"
            }
        }
    }
}
