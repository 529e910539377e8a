/*
 * Records a failed orders fetch by building an AccountLinkingException from the Orders code,
 * mapped through mapErrorCode, and its message, with the client uuid and web view. It tracks the
 * exception under "GetOrders" and stores the returned value as a failure in ordersState.
 */
package com.microblink.linking.internal

import com.microblink.linking.AccountLinkingException
import com.microblink.linking.web.mapErrorCode
import com.microblink.linking.web.sendTrackedException
import kotlinx.coroutines.CoroutineScope

internal class TrackOrdersFailure(
    private val client: LinkingWebViewClient,
    private val orders: Orders
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Unlike CreateOrdersErrorWithoutView, this exception also carries the client's web view.
        client.ordersState.value = Results.Failure.AccountLinkingFailure(client.trackService.sendTrackedException(
            name = "GetOrders",
            block = {
                AccountLinkingException(
                    code = orders.code.mapErrorCode(),
                    message = orders.message,
                    uuid = client.configuration.uuid,
                    view = client.webView()
                )
            }
        ))
    }
}
