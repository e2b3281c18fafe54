package com.lordetro.ewd_communication.communication

/**
 * Enum containing the possible types a read GATT value can be transformed into.
 */
enum class REQUEST_TYPE {
    /**
     * Selects the branch GattValueHelper uses to decode a characteristic value; an unmatched type
     * is read as a string.
     */
    BYTE_ARRAY,
    STRING,
    BOOLEAN,
    INTEGER,
    INTEGER_ARRAY,
    OPCODE,
    OPCODE_FWU,
    SMART_REPORT_LOG_ENTRY_ARRAY,
    /**
     * triggers a transformation of written value in the characteristic to [SyncResponse].
     */
    SYNC
}
