/*
 * Lists record-control opcodes with their integer wire values and maps them to and from strings of
 * the form "RecordControlOpCode.name". fromInt looks entries up by number. fromDartString and
 * toDartString translate the string names, and NONE is the fallback in both directions.
 */
package com.lordetro.ewd_communication.communication

enum class RecordControlOpCode(val value: Int) {
    NONE(0x00),
    START_RECORD(0x01),
    STOP_RECORD(0x02),
    FORMAT(0x03),
    DIRECTORY_VIEW(0x04),
    TEST_RAMP_CHECK(0x05),
    TEST_MAX_SPEED(0x06),
    /**
     * From here the values exceed one byte; for example 0x0101 is 257.
     */
    GET_RECORD_INFO(0x0101),
    GET_NEXT_PAGE(0x0201),
    TEST_RAMP_ON(0x0301),
    TEST_RAMP_OFF(0x0302),
    WAVE_FORMAT_FLOAT_ON(0x0401),
    WAVE_FORMAT_FLOAT_OFF(0x0402),
    GET_WAVE_FORMAT_FLOAT(0x0403),
    MUTE_ON_DROPOUT_ON(0x0501),
    MUTE_ON_DROPOUT_OFF(0x0502),
    GET_MUTE_ON_DROPOUT(0x0503),
    OP_CODE_RETURN(0x1000);

    companion object {
        /**
         * first throws NoSuchElementException when no entry has the value; for example fromInt(7)
         * throws.
         */
        fun fromInt(value: Int) = values().first { it.value == value }

        /**
         * Matching is exact and case-sensitive, so "getMuteOnDropOut" needs its capital O. Any
         * other string, including "RecordControlOpCode.none", falls through to NONE.
         */
        fun fromDartString(str: String): RecordControlOpCode {
            return when (str) {
                "RecordControlOpCode.startRecord" -> START_RECORD
                "RecordControlOpCode.stopRecord" -> STOP_RECORD
                "RecordControlOpCode.format" -> FORMAT
                "RecordControlOpCode.directoryView" -> DIRECTORY_VIEW
                "RecordControlOpCode.testRampCheck" -> TEST_RAMP_CHECK
                "RecordControlOpCode.testMaxSpeed" -> TEST_MAX_SPEED
                "RecordControlOpCode.getRecordInfo" -> GET_RECORD_INFO
                "RecordControlOpCode.getNextPage" -> GET_NEXT_PAGE
                "RecordControlOpCode.testRampOn" -> TEST_RAMP_ON
                "RecordControlOpCode.testRampOff" -> TEST_RAMP_OFF
                "RecordControlOpCode.waveFormatFloatOn" -> WAVE_FORMAT_FLOAT_ON
                "RecordControlOpCode.waveFormatFloatOff" -> WAVE_FORMAT_FLOAT_OFF
                "RecordControlOpCode.getWaveFormatFloat" -> GET_WAVE_FORMAT_FLOAT
                "RecordControlOpCode.muteOnDropoutOn" -> MUTE_ON_DROPOUT_ON
                "RecordControlOpCode.muteOnDropoutOff" -> MUTE_ON_DROPOUT_OFF
                "RecordControlOpCode.getMuteOnDropOut" -> GET_MUTE_ON_DROPOUT
                "RecordControlOpCode.returnResponseCode" -> OP_CODE_RETURN
                else -> NONE
            }
        }

        /**
         * The strings mirror fromDartString, so converting an entry to a string and back returns
         * the same entry. Only NONE reaches else, and its string maps back to NONE through the
         * fallback.
         */
        fun toDartString(value: RecordControlOpCode): String {
            return when (value) {
                START_RECORD -> "RecordControlOpCode.startRecord"
                STOP_RECORD -> "RecordControlOpCode.stopRecord"
                FORMAT -> "RecordControlOpCode.format"
                DIRECTORY_VIEW -> "RecordControlOpCode.directoryView"
                TEST_RAMP_CHECK -> "RecordControlOpCode.testRampCheck"
                TEST_MAX_SPEED -> "RecordControlOpCode.testMaxSpeed"
                GET_RECORD_INFO -> "RecordControlOpCode.getRecordInfo"
                GET_NEXT_PAGE -> "RecordControlOpCode.getNextPage"
                TEST_RAMP_ON -> "RecordControlOpCode.testRampOn"
                TEST_RAMP_OFF -> "RecordControlOpCode.testRampOff"
                WAVE_FORMAT_FLOAT_ON -> "RecordControlOpCode.waveFormatFloatOn"
                WAVE_FORMAT_FLOAT_OFF -> "RecordControlOpCode.waveFormatFloatOff"
                GET_WAVE_FORMAT_FLOAT -> "RecordControlOpCode.getWaveFormatFloat"
                MUTE_ON_DROPOUT_ON -> "RecordControlOpCode.muteOnDropoutOn"
                MUTE_ON_DROPOUT_OFF -> "RecordControlOpCode.muteOnDropoutOff"
                GET_MUTE_ON_DROPOUT -> "RecordControlOpCode.getMuteOnDropOut"
                OP_CODE_RETURN -> "RecordControlOpCode.returnResponseCode"
                else -> "RecordControlOpCode.none"
            }
        }
    }
}
