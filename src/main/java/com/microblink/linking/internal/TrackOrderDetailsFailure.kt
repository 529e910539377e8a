package com.microblink.linking.internal

import com.microblink.linking.AccountLinkingException
import com.microblink.linking.web.sendTrackedException

/**
 * Publishes an order-details failure after reporting it to the tracking service.
 */
internal class TrackOrderDetailsFailure(
    private val client: LinkingWebViewClient,
    private val throwable: Throwable
) {
    suspend operator fun invoke() {
        // The lambda defers building the exception; the state gets whatever sendTrackedException
        // returns, which wraps the failure result.
        client.orderDetailsState.value = Results.Failure.AccountLinkingFailure(client.trackService.sendTrackedException(
            event = "GetOrderDetails Completed",
            throwable = {
                AccountLinkingException(
                    errorCode = 1009,
                    errorMessage = throwable.message,
                    accountIdentifier = client.configuration.uuid,
                    webView = client.webView()
                )
            }
        ))
    }
}
