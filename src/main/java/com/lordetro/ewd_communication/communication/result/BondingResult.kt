/*
 * Holds a bonding state and its previous state, both nullable integers.
 */
package com.lordetro.ewd_communication.communication.result

data class BondingResult(val state: Int?, val prevState: Int?)
