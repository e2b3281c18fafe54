/*
 * A sealed base type, so its set of subclasses is fixed at compile time.
 */
package de.zenririo.sennheiser.winapp.bleplugin.communication

sealed class Action
