/*
 * Records an order details failure by building an INTERNAL_ERROR AccountLinkingException with the
 * client uuid and web view. It sends that exception through the track service under
 * "GetOrderDetails Completed" and stores what sendTrackedException returns, wrapped as
 * AccountLinkingFailure, in orderDetailsState.
 */
package com.microblink.linking.internal

import com.microblink.linking.AccountLinkingCodes
import com.microblink.linking.AccountLinkingException
import com.microblink.linking.web.sendTrackedException
import kotlinx.coroutines.CoroutineScope

internal class TrackOrderDetailsFailure(
    private val client: LinkingWebViewClient,
    private val throwable: Throwable
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Only the throwable's message reaches the new exception; its type and stack trace are not
        // passed on.
        client.orderDetailsState.value = Results.Failure.AccountLinkingFailure(client.trackService.sendTrackedException(
            name = "GetOrderDetails Completed",
            block = {
                AccountLinkingException(
                    code = AccountLinkingCodes.INTERNAL_ERROR,
                    message = throwable.message,
                    uuid = client.configuration.uuid,
                    view = client.webView()
                )
            }
        ))
    }
}
