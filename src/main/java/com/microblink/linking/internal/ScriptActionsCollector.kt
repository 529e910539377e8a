/*
 * Collects script-action results and drives the track service's lifecycle from them. A Started
 * result starts tracking, and a Completed result stops it and then flushes. Any other result is
 * only logged at debug level.
 */
package com.microblink.linking.internal

import com.microblink.linking.web.ScriptAction
import com.microblink.logcat.LogcatManager
import kotlinx.coroutines.flow.FlowCollector

internal class ScriptActionsCollector(private val client: LinkingWebViewClient) : FlowCollector<Results<ScriptAction>> {
    /**
     * Builds the log text lazily from the result's string form.
     */
    class ScriptActionsMessage(private val results: Results<ScriptAction>): () -> String {
        override fun invoke(): String = "script actions: $results"
    }

    private suspend fun handleResult(results: Results<ScriptAction>) {
        when (results) {
            is Results.Completed -> client.trackService.apply {
                stop()
                flush()
            }
            is Results.Started -> client.trackService.start()
            else -> LogcatManager.event().debug(ScriptActionsMessage(results))
        }
    }

    override suspend fun emit(value: Results<ScriptAction>) {
        handleResult(value)
    }
}
