/*
 * Holds a bond state together with the previous state, both of which may be null.
 */
package de.zenririo.sennheiser.winapp.bleplugin.communication.result

data class BondingResult (
    val state: Int?,
    val prevState: Int?
)
