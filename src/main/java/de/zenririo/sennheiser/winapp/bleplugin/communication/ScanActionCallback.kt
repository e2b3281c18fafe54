/*
 * Marker type adding no members to CompleteCallback, used for scan actions.
 */
package de.zenririo.sennheiser.winapp.bleplugin.communication

interface ScanActionCallback: CompleteCallback {}
