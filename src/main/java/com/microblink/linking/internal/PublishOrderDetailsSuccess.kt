package com.microblink.linking.internal

/**
 * Publishes a successful order-details result, pairing the details with the client's current web
 * view.
 */
internal class PublishOrderDetailsSuccess(
    private val client: LinkingWebViewClient,
    private val details: OrderDetails
) {
    /**
     * Replaces any earlier value in the state holder, so observers see only the latest result.
     */
    suspend operator fun invoke() {
        client.orderDetailsState.value = Results.Success(OrderDetailsInfo(details, client.webView()))
    }
}
