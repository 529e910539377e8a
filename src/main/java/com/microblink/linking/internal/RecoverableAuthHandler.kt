/*
 * Handles a recoverable authentication result by sending a tracked
 * BrAuthenticateRequestRecoverable event and publishing the returned exception as an
 * account-linking failure on the client's verificationState.
 */
package com.microblink.linking.internal

import com.microblink.linking.AccountLinkingException
import com.microblink.linking.web.mapErrorCode
import com.microblink.linking.web.sendTrackedException
import kotlinx.coroutines.CoroutineScope

internal class RecoverableAuthHandler(
    private val client: LinkingWebViewClient,
    private val user: AuthenticateUser,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Has the same fields as PlainAuthErrorFactory, plus the view returned by client.webView().
     */
    internal class AuthErrorFactory(
        private val user: AuthenticateUser,
        private val client: LinkingWebViewClient,
    ): suspend () -> AccountLinkingException {
        override suspend fun invoke(): AccountLinkingException {
            return AccountLinkingException(
                code = user.code.mapErrorCode(),
                message = user.message,
                uuid = client.configuration.uuid,
                view = client.webView(),
            )
        }
    }

    override suspend fun invoke(scope: CoroutineScope) {
        val error = sendTrackedException(
            client.trackService,
            "BrAuthenticateRequestRecoverable",
            factory = AuthErrorFactory(user, client),
        )
        // Publishes the exception returned by sendTrackedException.
        client.verificationState.value =
            Results.Failure.AccountLinkingFailure(error)
    }
}
