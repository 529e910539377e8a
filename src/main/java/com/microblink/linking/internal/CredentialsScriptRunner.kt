/*
 * Builds an authentication script from the credentials and the configuration's escaping and events
 * settings, then evaluates it in the client's WebView. A debug message is logged before evaluation
 * and another when the result comes back.
 */
package com.microblink.linking.internal

import com.microblink.linking.Credentials
import com.microblink.linking.web.buildAuthScript
import com.microblink.logcat.LogcatManager
import kotlinx.coroutines.CoroutineScope

internal class CredentialsScriptRunner(private val client: LinkingWebViewClient, private val credentials: Credentials) : suspend (CoroutineScope) -> Unit {
    object AuthCheckMessage : () -> String {
        override fun invoke(): String = "checking authenticated user"
    }

    object AuthResultMessage : () -> String {
        override fun invoke(): String = "authenticate user request results"
    }

    private fun logResult(result: String?) {
        LogcatManager.event().debug(AuthResultMessage)
    }

    override suspend fun invoke(scope: CoroutineScope) {
        LogcatManager.event().debug(AuthCheckMessage)
        // Safe call: with no WebView attached, no script runs and no result message is logged.
        client.webView?.evaluateJavascript(
            credentials.buildAuthScript(client.configuration.escapeCredentialChars, client.configuration.events),
            this::logResult,
        )
    }
}
