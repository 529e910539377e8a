/*
 * Handles a failed orders-page result as a suspend function that takes a coroutine scope but never
 * uses it: it tears down the web client, rebuilds the error as an AccountLinkingException, logs it
 * and reports it with the retailer id.
 */
package com.microblink.linking

import com.microblink.linking.internal.OrdersPage
import com.microblink.linking.internal.LinkingWebViewClient
import com.microblink.linking.internal.Results
import com.microblink.logcat.LogcatManager
import kotlinx.coroutines.CoroutineScope

internal class OrdersFailureCallbackCoroutine(
    private val syncer: LinkingWebViewClient,
    private val results: Results<OrdersPage>,
    private val errorCallback: (Int, AccountLinkingException) -> Unit,
    private val retailerId: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        syncer.destroy()
        // Only an ErrorFailure is accepted; any other result makes this cast throw.
        val failure = results as Results.Failure.ErrorFailure

        val error = AccountLinkingException(
            failure.exception.code,
            uuid = failure.exception.uuid,
            view = failure.exception.view
        )
        LogcatManager.event().debug(OrdersFailureLog(error))
        errorCallback(retailerId, error)
    }
}
