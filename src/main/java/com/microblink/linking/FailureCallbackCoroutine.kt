/*
 * Tears down the web client after a failed core-script result, then logs a rebuilt
 * AccountLinkingException and passes it to the caller's callback with the retailer id.
 */
package com.microblink.linking

import com.microblink.linking.web.CoreScript
import com.microblink.linking.internal.LinkingWebViewClient
import com.microblink.linking.internal.Results
import com.microblink.logcat.LogcatManager

internal suspend fun failureCallback(
    syncer: LinkingWebViewClient,
    results: Results<CoreScript>,
    errorCallback: (Int, AccountLinkingException) -> Unit,
    retailerId: Int,
) {
    syncer.destroy()
    // Requires a Results.Failure; any other result makes this cast throw.
    val failure = results as Results.Failure

    val error = AccountLinkingException(
        failure.exception.code,
        uuid = failure.exception.uuid,
        view = failure.exception.view
    )
    LogcatManager.event().debug(FailureLog(error))
    errorCallback(retailerId, error)
}
