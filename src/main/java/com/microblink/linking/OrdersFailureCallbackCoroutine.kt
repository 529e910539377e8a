package com.microblink.linking

import com.microblink.linking.internal.OrdersPage
import com.microblink.linking.internal.OrderSyncer
import com.microblink.linking.internal.Results
import com.microblink.logcat.LogcatManager

/**
 * Destroys the syncer, then passes the non-recoverable failure's details to the error callback.
 */
internal suspend fun ordersFailureCallback(
    syncer: OrderSyncer,
    results: Results<OrdersPage>,
    errorCallback: (Int, AccountLinkingException) -> Unit,
    rootRequestId: Int,
) {
    syncer.destroy()
    // Throws ClassCastException for any result other than a non-recoverable failure.
    val failure = results as Results.Failure.ErrorFailure

    val error = AccountLinkingException(
        failure.exception.code(),
        uuid = failure.exception.uuid(),
        view = failure.exception.view()
    )
    LogcatManager.event().debug(OrdersFailureLog(error))
    errorCallback(rootRequestId, error)
}
