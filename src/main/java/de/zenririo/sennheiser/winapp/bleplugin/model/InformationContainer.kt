package de.zenririo.sennheiser.winapp.bleplugin.model

import de.zenririo.sennheiser.winapp.bleplugin.communication.StatusCode

/**
 * Generic payload container carrying a status code and optional response data.
 */
data class InformationContainer(
    val statusCode: StatusCode = StatusCode.SUCCESS,
    val data: Any? = null
)
