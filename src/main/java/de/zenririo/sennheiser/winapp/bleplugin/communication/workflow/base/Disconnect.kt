/*
 * Declares no members, so it only tags the types that implement it.
 */
package de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base

interface Disconnect
