/*
 * Sends account-linking diagnostics through a LinkingApi service that ServiceGenerator creates on
 * every call. Both methods log a debug event first and return the API's string response. Any
 * Throwable is logged as an exception and turned into null, so callers can only see a failure as a
 * null result.
 */
package com.microblink.linking.web

import android.content.Context
import com.microblink.core.internal.services.ServiceGenerator
import com.microblink.linking.BlinkReceiptLinkingSdk
import com.microblink.logcat.LogcatManager

internal class LinkingClientImpl(val context: Context) : LinkingClient {

    override suspend fun sendParameters(parameters: Map<String, String>): String? {
        return try {
            LogcatManager.event().debug { "account linking product intel logs" }
            val api = ServiceGenerator.getInstance().createService(LinkingApi::class.java)
            api.postDebugLogs(parameters = parameters)
        } catch (t: Throwable) {
            LogcatManager.event().exception { t }
            null
        }
    }

    override suspend fun sendLogMessage(data: LogMessage): String? {
        return try {
            LogcatManager.event().debug { "account linking logging id=${data.uuid}" }
            val api = ServiceGenerator.getInstance().createService(LinkingApi::class.java)
            // A null message, html or url and a missing SDK version become empty strings, while
            // retailerId, type, pageNumber and uuid pass through unchanged.
            api.postAccountLinkingError(
                    retailerId = data.retailerId,
                    message = data.message ?: "",
                    type = data.type,
                    html = data.html ?: "",
                    url = data.url ?: "",
                    pageNumber = data.pageNumber,
                    sdkVersion = BlinkReceiptLinkingSdk.versionName(context) ?: "",
                    uuid = data.uuid
            )
        } catch (t: Throwable) {
            LogcatManager.event().exception { t }
            null
        }
    }
}
