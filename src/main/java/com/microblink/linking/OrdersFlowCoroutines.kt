package com.microblink.linking

import com.microblink.linking.internal.LinkingWebViewClient
import com.microblink.logcat.LogcatManager
import kotlinx.coroutines.CoroutineScope

/**
 * Ends the web session once all orders are in: none at all, none left on the last page, or the
 * last page complete.
 */
internal class OrdersCompleteCoroutine(private val syncer: LinkingWebViewClient) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        LogcatManager.event().debug { "orders complete, session ${syncer.configuration.uuid} ends" }
        // Only the syncer is destroyed; no success or failure callback is made here.
        syncer.destroy()
    }
}

/**
 * The orders could not reach the results collector: the session ends and the failure callback
 * gets code 1009 with the session uuid.
 */
internal class ChannelFailureNotifier(
    private val failureCallback: (Int, AccountLinkingException) -> Unit,
    private val retailerId: Int,
    private val syncer: LinkingWebViewClient
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The syncer is destroyed before the callback, so the session has ended by the time the
        // caller hears of the failure.
        syncer.destroy()
        failureCallback(retailerId, AccountLinkingException(AccountLinkingCodes.INTERNAL_ERROR, "unable to process orders", syncer.configuration.uuid))
    }
}
