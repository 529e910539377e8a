/*
 * Detaches the linking client's web view from its parent when development mode is off. In
 * development mode it leaves the view in place and only logs a debug message.
 */
package com.microblink.linking.internal

import com.microblink.linking.web.removeFromParent
import com.microblink.logcat.LogcatManager
import kotlinx.coroutines.CoroutineScope

@SuppressWarnings("kotlin:S6310")
internal class WebViewRemovalTask(
    private val linking: LinkingWebViewClient,
) {

    suspend fun runSuspend(scope: CoroutineScope) {
        if (!linking.configuration.development) {
            linking.webView()?.removeFromParent()
        } else {
            LogcatManager.event().debug(DevelopmentModeMessage)
        }
    }
}
