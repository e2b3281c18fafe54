/*
 * Result codes covering success and flow signals, workflow limits, GATT and connection failures,
 * and adapter, bond and device availability errors.
 */
package com.lordetro.ewd_communication.communication

enum class StatusCode {
    SUCCESS,
    RETURN,
    TIMEOUT,
    RETRY,
    COLLECT,

    WORKFLOW_ERROR,
    NUMBER_OF_EXECUTIONS_EXCEEDED,
    WORKFLOW_OVERWRITTEN_BY_ANOTHER,

    FAILED_GETTING_GATT_INSTANCE,
    FAILED_REFRESH_BLUETOOTH_GATT,
    CONNECTION_ERROR,
    CONNECTION_GATT_ERROR,
    CONNECTION_CLOSED_BY_REMOTE,

    BLUETOOTH_ADAPTER_NOT_AVAILABLE,
    BLUETOOTH_GATT_NOT_AVAILABLE,
    FAILED_REMOVING_BOND,

    DEVICE_NOT_AVAILABLE,
}
