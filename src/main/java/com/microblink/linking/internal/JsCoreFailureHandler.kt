package com.microblink.linking.internal

import com.microblink.linking.web.sendTrackedException

internal class JsCoreFailureHandler(private val client: LinkingWebViewClient) {
    suspend fun handle(throwable: Throwable) {
        // Listeners hear about the exception first, before the tracked exception is sent and the
        // failure state is published.
        client.configuration.events.exception(ScriptsExceptionFactory(throwable))

        val error = sendTrackedException(
            client.trackService,
            "JSCoreLoadFailure",
            factory = ThrowableMessageLinkingError(throwable, client),
        )
        // Publishing the failure lets anything observing scriptState stop waiting for a script.
        client.scriptState.value = Results.Failure.ErrorFailure(error)
    }
}
