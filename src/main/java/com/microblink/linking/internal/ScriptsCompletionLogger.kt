package com.microblink.linking.internal

import com.microblink.logcat.LogcatManager

internal class ScriptsCompletionLogger {
    /**
     * A lambda object so the message string is only built if debug logging is on.
     */
    object ScriptsCompletionMessage: () -> String {
        override fun invoke(): String = "scripts execution completion"
    }

    /**
     * The error argument is ignored, so success and failure log the same debug line.
     */
    suspend fun log(error: Throwable?) {
        LogcatManager.event().debug(ScriptsCompletionMessage)
    }
}
