package com.microblink.linking

import com.microblink.linking.web.CoreScript as OrderRequest
import com.microblink.linking.internal.OrderSyncer
import com.microblink.linking.internal.Results
import com.microblink.logcat.LogcatManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Routes each script result from the syncer: success starts verification, failure tears the syncer
 * down and reports an error, other states are only logged.
 */
internal class ResultsCollector internal constructor(
    private val client: AccountLinkingClient,
    private val syncer: OrderSyncer,
    private val onError: (AccountLinkingException) -> Unit,
    private val onDone: (Boolean, String) -> Unit
) : FlowCollector<Results<OrderRequest>> {

    override suspend fun emit(value: Results<OrderRequest>) = handleResult(results = value)

    private suspend fun handleResult(results: Results<OrderRequest>) {
        when (results) {
            is Results.Success -> {
                // Verification is launched on the client's scope so this emit does not wait for
                // it; verify() then runs here.
                client.coroutineScope.launch { runLinkedVerification(syncer, onDone, onError) }
                LogcatManager.event().debug { "scripts success" }
                syncer.verify()
            }
            is Results.Failure -> withContext(Dispatchers.Main) {
                syncer.destroy()
                val e = AccountLinkingException(
                    results.exception.code(),
                    uuid = results.exception.uuid(),
                    view = results.exception.view()
                )
                LogcatManager.event().debug { "scripts failure $e" }
                onError(e)
            }
            else -> LogcatManager.event().debug { "scripts status $results" }
        }
    }
}
