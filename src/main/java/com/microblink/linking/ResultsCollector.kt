package com.microblink.linking

import com.microblink.core.internal.ExecutorSupplier
import com.microblink.core.internal.services.ProductIntelResult
import com.microblink.core.internal.toParameters
import com.microblink.linking.internal.OrdersResult as LinkingRequest
import com.microblink.linking.internal.Order
import com.microblink.linking.platform.toLookupItems
import com.microblink.linking.platform.toScanResults
import com.microblink.logcat.LogcatManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.tasks.asDeferred
import kotlinx.coroutines.withContext
import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger

/**
 * The log message classes build their text lazily, only when the logger invokes them.
 */
internal class ResultsCollector {

    private class ReceivedLogMessage(private val request: LinkingRequest) : () -> String {
        override fun invoke(): String {
            return "receive results to process. orders size ${request.orders().size}"
        }
    }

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

    internal class UnauthorizedHandler(private val request: LinkingRequest) {
        /**
         * Reports the failure through the request's own callback with code 1009 instead of
         * throwing; the request id is fresh, not the linking request's id.
         */
        suspend fun runCoroutine(scope: CoroutineScope) {
            val linkId = request.retailer().id()
            val requestId = UUID.randomUUID().toString()
            LogcatManager.event().debug { "Unauthorized access to account linking platform" }
            request.callback()(
                linkId,
                AccountLinkingException(
                    1009,
                    "Unauthorized access to account linking platform",
                    requestId
                )
            )
        }
    }

    internal class FailureLogMessage(private val failure: Throwable) : () -> String {
        override fun invoke(): String {
            return "failed when collecting results stream: ${failure.message}"
        }
    }

    internal class ProcessLinkingCoroutine(
        private val order: Order,
        private val counter: AtomicInteger,
        private val client: AccountLinkingClient,
        private val request: LinkingRequest
    ) {
        suspend fun runCoroutine(scope: CoroutineScope) {
            try {
                val lookupResults = order.items()
                    ?.let { items ->
                        client.lookupClient.search(
                            ExecutorSupplier.getInstance().io(),
                            items.toLookupItems(),
                            request.retailer().id(),
                            null,
                            client.countryCode(),
                            false,
                            true
                        )
                    }?.asDeferred()?.await()

                // getAndIncrement hands each order a distinct counter value, so concurrent orders
                // get distinct remaining indices.
                val remaining = remainingIndexOf(request, counter.getAndIncrement())

                LogcatManager.event().debug(ProcessingStatusLog(remaining, counter))

                // Product lookup and the counter step run on the caller's dispatcher; mapping,
                // uploads and callbacks all run on Main.
                withContext(Dispatchers.Main) {
                    // results with product index -10 are left out of the index map
                    val products = lookupResults?.data()
                        ?.results()
                        ?.filter { it.productIndex() != -10 }
                        ?.associateBy(ProductIntelResult::productIndex)
                        .orEmpty()

                    val scanResults = order.toScanResults(products)

                    LogcatManager.event().debug {
                        "streaming results. retailer ${request.retailer().id()}, remaining $remaining"
                    }

                    // The scan-result upload and the product-intel upload each catch their own
                    // failure, so one failing does not stop the other or the result callback.
                    runCatching {
                        client.resultsUploader.upload(
                            scanResults,
                            client.countryCode(),
                            request.requestId(),
                            true
                        )
                    }.onFailure { failure ->
                        LogcatManager.event().exception(ResultsStoreFailureLog(failure))
                    }

                    runCatching {
                        // Runs only when a lookup happened, meaning the order had items; the scan
                        // id links the stored product intel to these scan results.
                        lookupResults?.also { intel ->
                            client.resultsUploader.uploadParameters(
                                intel.toParameters(
                                    blinkScanId = scanResults.blinkReceiptId()
                                )
                            )
                        }
                    }.onFailure { failure ->
                        LogcatManager.event().exception(ProductIntelStoreFailureLog(failure))
                    }

                    request.resultCallback().invoke(
                        request.retailer().id(),
                        scanResults,
                        remaining,
                        request.requestId()
                    )
                    // This value is returned from withContext but never used by the caller.
                    scanResults
                }
            } catch (error: Throwable) {
                LogcatManager.event().debug(ReportFailureLog(error))

                withContext(Dispatchers.Main) {
                    request.resultCallback().invoke(
                        request.retailer().id(),
                        order.toScanResults(),
                        remainingIndexOf(request, counter.get()),
                        request.requestId()
                    )
                }
            }
        }
    }
}
