/*
 * Uploads one session's scan results. postResults turns the results into request parameters, using
 * the constructor's country code, session id and linking flag, and sends them through a LinkingApi
 * service from the shared ServiceGenerator.
 */
package com.microblink.linking.web

import android.content.Context
import com.microblink.core.ScanResults
import com.microblink.core.internal.services.ServiceGenerator

internal interface ScanResultManager {
    suspend fun postResults(scanResults: ScanResults): Result<String?>
}

/**
 * Posts one receipt's e-receipt parameters; a thrown request error comes back as a failed Result.
 */
internal class ScanResultUploader(
    private val context: Context,
    private val countryCode: String,
    private val sessionId: String,
    private val linking: Boolean
) : ScanResultManager {

    override suspend fun postResults(scanResults: ScanResults): Result<String?> = runCatching {
        ServiceGenerator.getInstance().createService(LinkingApi::class.java)
            .postEReceipts(scanResults.buildParams(context, countryCode, sessionId, linking))
    }
}
