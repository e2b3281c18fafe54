/*
 * A subtype of CompleteCallback that adds no members of its own.
 */
package de.zenririo.sennheiser.winapp.bleplugin.communication

interface GattActionCallback : CompleteCallback
