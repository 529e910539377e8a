/*
 * Publishes a successful order details result, paired with the client's current web view, into the
 * client's orderDetailsState.
 */
package com.microblink.linking.internal

import kotlinx.coroutines.CoroutineScope

internal class PublishOrderDetailsSuccess(
    private val client: LinkingWebViewClient,
    private val details: OrderDetails
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        client.orderDetailsState.value = Results.Success(OrderDetailsInfo(details, client.webView()))
    }
}
