/*
 * Evaluates a script in the client's web view. When the evaluation reports back, it logs a debug
 * message and sends a tracking event.
 */
package com.microblink.linking.internal

import com.microblink.digital.analytics.Track
import com.microblink.logcat.LogcatManager

import kotlinx.coroutines.CoroutineScope

internal class ScriptInjectionRunner(private val client: LinkingWebViewClient, private val script: String) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope): Unit = runSuspend(scope)

    suspend fun runSuspend(scope: CoroutineScope) {
        // With a null web view nothing runs, so no log or track is produced. The callback fires
        // asynchronously, after runSuspend may already have returned.
        client.webView?.evaluateJavascript(script) { onScriptEvaluated(client, it) }
    }

    companion object {
        /**
         * The evaluation result is ignored, so every completed evaluation sends the same track
         * event whatever the script returned.
         */
        fun onScriptEvaluated(client: LinkingWebViewClient, @Suppress("UNUSED_PARAMETER") value: String?) {
            LogcatManager.event().debug(ScriptInjectionMessage)
            client.trackService.send(Track("Verify Script Injection Finished"))
        }
    }
}
