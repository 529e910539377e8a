package com.microblink.linking.web

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first

internal class FirstValueSuspend(private val host: WebResourceInterceptor2, private val script: WebScript) {

    /**
     * Returns the first value the script emits, or null if evaluation throws anything,
     * cancellation included.
     */
    suspend fun run(scope: CoroutineScope): String? {
        return try {
            WebResourceInterceptor2.getWebViewDelegate(host).view
                .evaluateJavascriptFlow(
                    script = script.script,
                    event = WebResourceInterceptor2.getLogEvent(host)
                ).first()
        } catch (t: Throwable) {
            null
        }
    }
}
