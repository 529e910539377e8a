/*
 * Logs a fixed debug message when script execution completes. Its signature fits
 * Flow.onCompletion, and it logs the same text whether the error is null or not.
 */
package com.microblink.linking.internal

import com.microblink.linking.web.CoreScript
import com.microblink.logcat.LogcatManager
import kotlinx.coroutines.flow.FlowCollector

internal class ScriptsCompletionLogger : suspend (FlowCollector<CoreScript>, Throwable?) -> Unit {
    object ScriptsCompletionMessage: () -> String {
        override fun invoke(): String = "scripts execution completion"
    }

    override suspend fun invoke(collector: FlowCollector<CoreScript>, error: Throwable?) {
        LogcatManager.event().debug(ScriptsCompletionMessage)
    }
}
