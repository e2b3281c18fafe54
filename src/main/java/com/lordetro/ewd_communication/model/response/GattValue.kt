package com.lordetro.ewd_communication.model.response

/**
 * A decoded or expected characteristic value. Equality compares content: arrays and lists with
 * the same elements are equal, so a written List<Int> matches its decoded Array<Int> echo.
 */
class GattValue(val value: Any?) {
    private fun content(): Any? = when (value) {
        is Array<*> -> value.toList()
        is IntArray -> value.toList()
        is ByteArray -> value.toList()
        is List<*> -> value.toList()
        else -> value
    }

    override fun equals(other: Any?): Boolean = other is GattValue && content() == other.content()

    override fun hashCode(): Int = content()?.hashCode() ?: 0

    override fun toString(): String = "GattValue(${content()})"
}
