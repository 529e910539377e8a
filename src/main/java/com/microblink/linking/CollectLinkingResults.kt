/*
 * Collects the linking API's results stream, keyed by the SDK version for the client's API key,
 * debug-logging each item and logging a stream failure as an exception instead of rethrowing it.
 */
package com.microblink.linking

import com.microblink.logcat.LogcatManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.catch

class CollectLinkingResults(private val client: AccountLinkingClient) {

    suspend fun runCoroutine(scope: CoroutineScope) {
        client.linkingApi
            .streamResults(BlinkReceiptLinkingSdk.versionName(client.apiKey))
            .catch { failure ->
                LogcatManager.event().exception(ResultsCollector.FailureLogMessage(failure))
            }
            .collect { results -> LogcatManager.event().debug { "retailer: $results" } }
    }
}
