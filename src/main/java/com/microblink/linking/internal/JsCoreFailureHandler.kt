/*
 * Handles a failure while loading core scripts. It reports the failure to the configured events,
 * sends a tracked JSCoreLoadFailure event, and publishes the resulting error as a failure on the
 * client's scriptState.
 */
package com.microblink.linking.internal

import com.microblink.linking.web.CoreScript
import com.microblink.linking.web.sendTrackedException
import kotlinx.coroutines.flow.FlowCollector

internal class JsCoreFailureHandler(private val client: LinkingWebViewClient) : suspend (FlowCollector<CoreScript>, Throwable) -> Unit {
    override suspend fun invoke(collector: FlowCollector<CoreScript>, throwable: Throwable) {
        client.configuration.events.exception(ScriptsExceptionFactory(throwable))

        val error = sendTrackedException(
            client.trackService,
            "JSCoreLoadFailure",
            factory = ThrowableMessageLinkingError(throwable, client),
        )
        // Stores the error returned by the tracking call.
        client.scriptState.value = Results.Failure.ErrorFailure(error)
    }
}
