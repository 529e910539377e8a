package com.microblink.linking.internal

import com.microblink.linking.AccountLinkingException
import com.microblink.linking.web.mapErrorCode
import com.microblink.linking.web.sendTrackedException

/**
 * Publishes an orders failure, mapping the response code through mapErrorCode before tracking.
 */
internal class TrackOrdersFailure(
    private val client: LinkingWebViewClient,
    private val orders: Orders
) {
    suspend operator fun invoke() {
        // Unlike the details failure, the message comes from the orders response, not from a
        // throwable.
        client.ordersState.value = Results.Failure.AccountLinkingFailure(client.trackService.sendTrackedException(
            event = "GetOrders",
            throwable = {
                AccountLinkingException(
                    errorCode = mapErrorCode(orders.code),
                    errorMessage = orders.message,
                    accountIdentifier = client.configuration.uuid,
                    webView = client.webView()
                )
            }
        ))
    }
}
