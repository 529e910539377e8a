package com.microblink.linking.web

import android.view.ViewGroup
import android.webkit.WebView
import androidx.webkit.WebViewCompat
import com.microblink.linking.internal.asThrowable
import com.microblink.logcat.LogEvent
import com.microblink.logcat.LogcatManager
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/**
 * Removes the web view from its current view parent.
 */
fun WebView.removeFromParent() {
    // The smart cast needs a local copy, since the parent property can change between the check
    // and the call.
    val parent = parent
    if (parent is ViewGroup) {
        LogcatManager.event().debug { "removing web view from parent" }
        parent.removeView(this)
    }
}

/**
 * Get the WebView version name.
 */
internal fun WebView.getVersionName(events: LogEvent) = try {
    // Returns null when the package lookup yields nothing or throws; any failure is logged, not
    // rethrown.
    WebViewCompat.getCurrentWebViewPackage(context)
        ?.versionName
        ?.also {
            events.debug { "version name $it" }
        }
} catch (ex: Throwable) {
    events.exception { ex }
    null
}


/**
 * Converts the WebView evaluateJavascript callback API into a Flow<String> that stays open until the collector
 * closes it.
 */
internal fun WebView.evaluateJavascriptFlow(script: String, events: LogEvent): Flow<String> {
    return callbackFlow {
        evaluateJavascript(script) {
            try {
                // trySend does not suspend, so it is usable from the plain evaluateJavascript
                // callback.
                trySend(it)
            } catch (cause: Throwable) {
                events.exception { "evaluate JS flow exception $cause".asThrowable() }
            }
        }
        events.debug { "await closing web view callback flow" }
        // Keeps the flow open after the single result until the collector cancels.
        awaitClose()
    }
}

fun WebView.setUserAgent(agent: String) {
    LogcatManager.event().debug { "setting user agent $agent" }
    settings.userAgentString = agent
}
