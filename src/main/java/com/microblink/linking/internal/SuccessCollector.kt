/*
 * Publishes each emitted core script as a Success on the client's scriptState, replacing the state
 * that was there.
 */
package com.microblink.linking.internal

import com.microblink.linking.web.CoreScript
import kotlinx.coroutines.flow.FlowCollector

internal class SuccessCollector(private val client: LinkingWebViewClient) : FlowCollector<CoreScript> {
    private suspend fun publishSuccess(script: CoreScript) {
        client.scriptState.value = Results.Success(script)
    }

    override suspend fun emit(value: CoreScript) {
        publishSuccess(value)
    }
}
