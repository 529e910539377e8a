/*
 * Processes each batch of orders handed to this collector. After a product-intelligence check,
 * every order is launched on the IO dispatcher, looked up, converted to scan results, uploaded and
 * reported through the request's success callback. A shared AtomicInteger gives each order job an
 * index, and remainingIndex turns that index into a count of results still expected. The batch
 * waits for all its jobs with joinAll before deciding whether to report overall completion. Every
 * callback into the request runs on Dispatchers.Main, and errors during processing are caught and
 * answered with a callback or a log entry instead of being rethrown.
 */
package com.microblink.linking

import com.microblink.core.ScanResults
import com.microblink.core.internal.ExecutorSupplier
import com.microblink.core.internal.services.ProductIntelResult
import com.microblink.core.internal.toParameters
import com.microblink.linking.internal.OrdersResult
import com.microblink.linking.internal.Order
import com.microblink.linking.web.toLookupSearches
import com.microblink.linking.web.toScanResults
import com.microblink.logcat.LogcatManager
import com.microblink.security.Protections
import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.asDeferred
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.FlowCollector

/**
 * Consumes the orders requests; the log message classes build their text lazily, only when the
 * logger invokes them.
 */
internal class ResultsCollector(
    private val client: AccountLinkingClient,
) : FlowCollector<OrdersResult> {
    /**
     * Each batch, including all its order jobs, is fully processed before emit returns, so the
     * upstream flow stays suspended until then.
     */
    override suspend fun emit(value: OrdersResult) {
        processBatch(value)
    }

    private suspend fun processBatch(
        request: OrdersResult
    ) {
        try {
            // When this check fails, no order of the batch is processed; the request only receives
            // an INTERNAL_ERROR failure.
            if (!Protections.checkProductIntel(
                    client.context.applicationContext,
                    BlinkReceiptLinkingSdk.productIntelligenceKey,
                )
            ) {
                withContext(Dispatchers.Main) {
                    UnauthorizedHandler(request).runCoroutine(this)
                }
                return
            }

            // All order jobs of this batch share this counter. Each job takes the next value once
            // its lookup has finished or failed, so indexes follow completion order rather than
            // list order.
            val counter = AtomicInteger(0)
            LogcatManager.event().debug(ReceivedLogMessage(request))
            // The jobs run in the client's scope rather than this coroutine's, but joinAll still
            // makes this method wait for every one of them; an empty orders list launches nothing.
            request
                .orders
                .map { order ->
                    client.scope.launch(
                        Dispatchers.IO,
                        block = ProcessLinkingCoroutine(
                            order,
                            counter,
                            client,
                            request
                        )
                    )
                }
                .joinAll()

            LogcatManager.event().debug { "checking results remaining ${request.remaining}" }
            // With a nonzero remaining count the batch ends here, and the per-order successes are
            // the only reports it makes.
            if (request.remaining != 0) {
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
                // Success is reported with an empty result and a count of zero.
                request.success(request.retailer.id, ScanResults.newBuilder().build(), 0, request.uuid)
            }
        } catch (error: Throwable) {
            // Errors from the check, the launches or the completion callback end here; the failure
            // carries a freshly generated uuid, not the request's uuid.
            LogcatManager.event().debug(ProcessErrorLog(error))
            withContext(Dispatchers.Main) {
                request.failure(
                    request.retailer.id,
                    AccountLinkingException(
                        AccountLinkingCodes.INTERNAL_ERROR,
                        uuid = UUID.randomUUID().toString()
                    )
                )
            }
        }
    }

    private class ReceivedLogMessage(private val request: OrdersResult) : () -> String {
        override fun invoke(): String {
            return "receive results to process. orders size ${request.orders.size}"
        }
    }

    /**
     * The message shows the counter's value at log time, which other jobs may already have
     * advanced past the index this job took.
     */
    private class ProcessingStatusLog(
        private val remaining: Int,
        private val counter: AtomicInteger
    ) : () -> String {
        override fun invoke(): String {
            return "processing result, remaining=$remaining, counter=$counter"
        }
    }

    private class ReportFailureLog(private val failure: Throwable) : () -> String {
        override fun invoke(): String {
            return "failed to prepare and upload scan result. error=${failure.message}"
        }
    }

    private class ResultsStoreFailureLog(private val failure: Throwable) : () -> String {
        override fun invoke(): String {
            return "failed to store scan results. error=${failure.message}"
        }
    }

    private class ProductIntelStoreFailureLog(private val failure: Throwable) : () -> String {
        override fun invoke(): String {
            return "failed to store products found. error=${failure.message}"
        }
    }

    /**
     * Reports an INTERNAL_ERROR failure with a fixed unauthorized message and a newly generated
     * request id; processBatch calls it inside Dispatchers.Main.
     */
    internal class UnauthorizedHandler(private val request: OrdersResult) {
        suspend fun runCoroutine(scope: CoroutineScope) {
            val retailerId = request.retailer.id
            val requestId = UUID.randomUUID().toString()
            LogcatManager.event().debug { "Unauthorized access to account linking platform" }
            request.failure(
                retailerId,
                AccountLinkingException(
                    AccountLinkingCodes.INTERNAL_ERROR,
                    "Unauthorized access to account linking platform",
                    requestId
                )
            )
        }
    }

    /**
     * CollectLinkingResults logs this message when the results stream fails.
     */
    internal class FailureLogMessage(private val failure: Throwable) : () -> String {
        override fun invoke(): String {
            return "failed when collecting results stream: ${failure.message}"
        }
    }

    /**
     * Handles one order. It implements the function type that launch accepts, so an instance can
     * be passed directly as the launch block.
     */
    internal class ProcessLinkingCoroutine(
        private val order: Order,
        private val counter: AtomicInteger,
        private val client: AccountLinkingClient,
        private val request: OrdersResult
    ) : suspend (CoroutineScope) -> Unit {
        override suspend fun invoke(scope: CoroutineScope) = runCoroutine(scope)

        suspend fun runCoroutine(scope: CoroutineScope) {
            try {
                // The lookup runs only when the order has products; otherwise lookupResults is
                // null and the scan results are built from an empty product map. The returned task
                // is awaited as a Deferred.
                val lookupResults = order.products
                    ?.let { items ->
                        client.lookupClient.search(
                            ExecutorSupplier.getInstance().io(),
                            items.toLookupSearches(),
                            request.retailer.id,
                            null,
                            client.countryCode,
                            false,
                            true
                        )
                    }?.asDeferred()?.await()

                // Because the index is taken after the lookup, a slow lookup gets a later index.
                // For example, with remaining 4 and 3 orders, the first job to finish gets 4 + 2 =
                // 6 and the last gets 4.
                val remaining = request.remainingIndex(counter.getAndIncrement())

                LogcatManager.event().debug(ProcessingStatusLog(remaining, counter))

                // Building, uploading and reporting the results all happen on the main dispatcher.
                withContext(Dispatchers.Main) {
                    // results with product index -10 are left out of the index map
                    val products = lookupResults?.data()
                        ?.results()
                        ?.filter { it.productIndex() != -10 }
                        ?.associateBy(ProductIntelResult::productIndex)
                        .orEmpty()

                    val scanResults = order.toScanResults(products)

                    LogcatManager.event().debug {
                        "streaming results. retailer ${request.retailer.id}, remaining $remaining"
                    }

                    // Upload failures are only logged, so the order is still reported as a success
                    // below.
                    runCatching {
                        client.resultsUploader.onScanResults(
                            scanResults,
                            client.countryCode,
                            request.uuid,
                            true
                        )
                    }.onFailure { failure ->
                        LogcatManager.event().exception(ResultsStoreFailureLog(failure))
                    }

                    // Product intelligence is uploaded only when a lookup ran, and it is linked to
                    // the scan through the scan's blinkReceiptId.
                    runCatching {
                        lookupResults?.also { intel ->
                            client.resultsUploader.onParameters(
                                intel.toParameters(
                                    blinkScanId = scanResults.blinkReceiptId()
                                )
                            )
                        }
                    }.onFailure { failure ->
                        LogcatManager.event().exception(ProductIntelStoreFailureLog(failure))
                    }

                    request.success(
                        request.retailer.id,
                        scanResults,
                        remaining,
                        request.uuid
                    )
                    // This is the value of withContext, and runCoroutine discards it.
                    scanResults
                }
            } catch (error: Throwable) {
                // Any failure, including one in the lookup, still reports success. The results are
                // built from the order alone, and a newly taken index means the order still uses
                // up one index.
                LogcatManager.event().debug(ReportFailureLog(error))

                withContext(Dispatchers.Main) {
                    request.success(
                        request.retailer.id,
                        order.toScanResults(),
                        request.remainingIndex(counter.getAndIncrement()),
                        request.uuid
                    )
                }
            }
        }
    }

    private object ResultsEmptyLog : () -> String {
        override fun invoke(): String = "remaining results and orders are empty"
    }

    private class ProcessErrorLog(private val failure: Throwable) : () -> String {
        override fun invoke(): String = "failed to process results. error=${failure.message}"
    }

    /**
     * Adds the orders after the given index to the request's remaining count. For example,
     * remaining 2 with 5 orders at index 1 gives 2 + 3 = 5, and the last index gives exactly
     * remaining.
     */
    companion object {
        // Number of results still expected after the order at the given index.
        fun OrdersResult.remainingIndex(index: Int): Int =
            remaining + (orders.size - index - 1).also {
                // The log runs inside also, so every call logs its inputs before the sum is
                // returned.
                LogcatManager.event().debug {
                    " total fun results remaining ${remaining}, order size ${orders.size}, index $index"
                }
            }
    }
}
