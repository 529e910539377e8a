package com.microblink.linking

import com.microblink.linking.internal.OrdersResult as LinkingRequest
import com.microblink.logcat.LogcatManager
import com.microblink.security.Protections
import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.FlowCollector

internal class ResultsCollector(
    private val client: AccountLinkingClient,
) : FlowCollector<LinkingRequest> {
    override suspend fun emit(value: LinkingRequest) {
        processBatch(value)
    }

    /**
     * Launches one coroutine per order on IO, waits for all of them, then reports completion only
     * if nothing is left.
     */
    private suspend fun processBatch(
        request: LinkingRequest
    ) {
        try {
            // When the product intelligence check fails, the request is rejected before any order
            // is processed.
            if (!Protections.checkProductIntel(
                    client.context.applicationContext,
                    BlinkReceiptLinkingSdk.productIntelligenceKey(),
                )
            ) {
                // Callbacks to the caller always run on the main dispatcher.
                withContext(Dispatchers.Main) {
                    request.unauthorized()
                }
                return
            }

            // Shared counter handed to every order coroutine; it is atomic because they run
            // concurrently on IO.
            val index: AtomicInteger = AtomicInteger(0)
            LogcatManager.event().debug(ReceivedLogMessage(request))
            request
                .orders
                .map { order ->
                    client.scope.launch(
                        Dispatchers.IO,
                        block = ProcessLinkingCoroutine(
                            order,
                            index,
                            client,
                            request
                        )
                    )
                }
                .joinAll()

            // A nonzero count means results are still pending, so success is not reported yet.
            LogcatManager.event().debug { "checking results remaining ${request.remainingResults()}" }
            if (request.remainingResults() != 0) {
                return
            }

            LogcatManager.event()
                .debug { "remaining results are empty. Checking if orders is empty ${request.orders.isEmpty()}" }
            // Completion is reported only once no results and no orders are left.
            if (!request.orders.isEmpty()) {
                return
            }

            LogcatManager.event().debug(ResultsEmptyLog)
            withContext(Dispatchers.Main) {
                // Success is reported with a null result and a count of zero.
                request.successCallback(request.request.id(), null, 0, request.payload)
            }
        } catch (error: Throwable) {
            LogcatManager.event().debug(ProcessErrorLog(error))
            withContext(Dispatchers.Main) {
                request.errorCallback(
                    request.request.id(),
                    AccountLinkingException(
                        1009,
                        uuid = UUID.randomUUID().toString()
                    )
                )
            }
        }
    }

    companion object {
        // Number of results still expected after the order at the given index.
        fun LinkingRequest.remainingIndex(index: Int): Int =
            remainingResults() + (orders.size - index - 1).also {
                LogcatManager.event().debug {
                    " total fun results remaining ${remainingResults()}, order size ${orders.size}, index $index"
                }
            }
    }
}
