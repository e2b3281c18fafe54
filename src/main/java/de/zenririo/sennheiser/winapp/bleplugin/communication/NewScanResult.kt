/*
 * Scan action carrying one received advertisement as its only data.
 */
package de.zenririo.sennheiser.winapp.bleplugin.communication

import de.zenririo.sennheiser.winapp.bleplugin.model.advertisement.Advertisement

data class NewScanResult(val advertisement: Advertisement): Action()
