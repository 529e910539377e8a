/*
 * Drains the client's orders channel as a flow, handing each received item to a ResultsCollector
 * built on the same client.
 */
package com.microblink.linking

import kotlinx.coroutines.flow.receiveAsFlow

internal class ResultsCollectionJob(
    private val client: AccountLinkingClient,
) {
    suspend operator fun invoke() {
        client
            .ordersChannel
            .receiveAsFlow()
            .collect(ResultsCollector(client))
    }
}
