/*
 * Consumes the stream of order-page states from a web view syncing session and turns it into
 * channel results and callbacks. collectOrders turns each success into an OrdersPage and feeds
 * every state to one OrdersFlowCollector. That collector keeps one list of collected orders across
 * all pages of the session. For each page it adds the page's orders to that list and offers an
 * OrdersResult to the client's orders channel. It then either marks the sync complete or asks the
 * syncer for the next page, and failures become failure callbacks run on the main dispatcher.
 */
package com.microblink.linking

import com.microblink.core.ScanResults
import com.microblink.linking.internal.OrdersResult
import com.microblink.linking.internal.Meta
import com.microblink.linking.internal.Order
import com.microblink.linking.internal.OrdersPage
import com.microblink.linking.internal.LinkingWebViewClient
import com.microblink.linking.internal.Results
import com.microblink.logcat.LogcatManager
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.FlowCollector

/**
 * collectedOrders grows with each Success page and is what remaining is measured against, so it
 * must start empty and last for the whole session.
 */
internal class OrdersFlowCollector(
    private val client: AccountLinkingClient,
    private val retailerId: Int,
    private val orderSyncer: LinkingWebViewClient,
    private val resultCallback: (Int, ScanResults, Int, String) -> Unit,
    private val failureCallback: (Int, AccountLinkingException) -> Unit,
    private val collectedOrders: MutableList<Order>
) : FlowCollector<Results<OrdersPage>> {

    /**
     * Only Success pages change the collected list, send to the orders channel or request further
     * pages; the failure branches only report.
     */
    override suspend fun emit(value: Results<OrdersPage>) {
        when (value) {
            is Results.Failure.ErrorFailure -> {
                LogcatManager.event().debug(NonRecoverableFailureLog(value))
                withContext(
                    Dispatchers.Main,
                    OrdersFailureCallbackCoroutine(
                        orderSyncer,
                        value,
                        failureCallback,
                        retailerId
                    )
                )
            }
            is Results.Failure.AccountLinkingFailure -> {
                LogcatManager.event().debug { "orders failure and is recoverable ${value.exception}" }
                withContext(Dispatchers.Main) {
                    // Only code, uuid and view are copied, so the callback receives a new
                    // AccountLinkingException built from the carried one rather than the carried
                    // instance.
                    val error = AccountLinkingException(
                        code = value.exception.code,
                        uuid = value.exception.uuid,
                        view = value.exception.view
                    )
                    LogcatManager.event().debug(FailureCallbackLog(error))
                    failureCallback(retailerId, error)
                }
            }
            is Results.Success -> {
                // A total of zero means there are no orders at all: the sync is completed first
                // and a result with remaining 0 is still sent, without touching the collected list
                // or the repository.
                if (value.data.pagination.totalCount == 0) {
                    withContext(Dispatchers.Main, OrdersCompleteCoroutine(orderSyncer))
                    // trySend does not suspend; a failed result, from a full or closed channel, is
                    // logged and reported through ChannelFailureNotifier rather than retried.
                    client.ordersChannel.trySend(
                        OrdersResult(
                            retailer = RetailerIds.toRetailerType(retailerId),
                            uuid = orderSyncer.configuration.uuid,
                            orders = value.data.orders,
                            remaining = 0,
                            success = resultCallback,
                            failure = failureCallback
                        )
                    ).takeIf { it.isFailure }?.let {
                        if (it.isClosed) {
                            LogcatManager.event().debug(ChannelClosedLog)
                        }
                        it.exceptionOrNull()?.let { throwable ->
                            LogcatManager.event().exception(ChannelFailureLog(throwable))
                        }
                        withContext(
                            Dispatchers.Main,
                            ChannelFailureNotifier(
                                failureCallback,
                                retailerId,
                                orderSyncer
                            )
                        )
                    }
                    // Returning here keeps the zero-total page out of the paging logic below.
                    return
                }
                val retrievedOrders = value.data.orders
                LogcatManager.event().debug { "orders before adding to collection ${retrievedOrders.size}" }
                // Orders are added before remaining is computed, so the current page already
                // counts toward the total.
                collectedOrders.addAll(retrievedOrders)
                LogcatManager.event().debug(OrdersCollectionLog(collectedOrders))
                // Example: a totalCount of 25 with pages of 10 gives remaining 15, then 5, then 0;
                // max holds it at 0 if more orders arrive than the total reports.
                val remaining =
                    max(value.data.pagination.totalCount - collectedOrders.size, 0)
                val firstOrder = value.data.orders.firstOrNull()
                // Only the first order of a page is given to the order repository, and only when its
                // id is non-null and not empty.
                firstOrder?.let { order ->
                    if (order.cacheIdentifier?.isNotEmpty() == true) {
                        client.orderRepository.saveOrder(
                            type = RetailerIds.toRetailerType(retailerId),
                            order = order
                        )
                    }
                }

                // The last page, when it holds orders, is forwarded here and completion is checked
                // against it. Every other page falls to the other branch, which also drives fetching
                // the next page, or ends an empty last page.
                if (!value.data.pagination.isEmpty && value.data.pagination.isLast) {
                    client.ordersChannel.trySend(
                        OrdersResult(
                            retailer = RetailerIds.toRetailerType(retailerId),
                            uuid = orderSyncer.configuration.uuid,
                            orders = value.data.orders,
                            remaining = max(value.data.pagination.totalCount - collectedOrders.size, 0),
                            success = resultCallback,
                            failure = failureCallback
                        )
                    ).takeIf { it.isFailure }?.let {
                        if (it.isClosed) {
                            LogcatManager.event().debug(ChannelClosedWithPageLog)
                        }
                        it.exceptionOrNull()?.let { throwable ->
                            LogcatManager.event().exception(ChannelFailureWithPageLog(throwable))
                        }
                        withContext(
                            Dispatchers.Main,
                            ChannelFailureNotifier(
                                failureCallback,
                                retailerId,
                                orderSyncer
                            )
                        )
                    }

                    // isLast is already true in this branch, so completion depends only on
                    // remaining; a last page that leaves orders uncounted still sends its result
                    // but does not complete.
                    if (value.data.pagination.isLast && remaining <= 0) {
                        LogcatManager.event().debug(OrdersCompleteLog)
                        withContext(Dispatchers.Main, OrdersCompleteCoroutine(orderSyncer))
                    }
                } else {
                    client.ordersChannel.trySend(
                        OrdersResult(
                            retailer = RetailerIds.toRetailerType(retailerId),
                            uuid = orderSyncer.configuration.uuid,
                            orders = value.data.orders,
                            remaining = remaining,
                            success = resultCallback,
                            failure = failureCallback
                        )
                    ).takeIf { it.isFailure }?.let {
                        if (it.isClosed) {
                            LogcatManager.event().debug(ChannelClosedLastPageLog)
                        }
                        it.exceptionOrNull()?.let { throwable ->
                            LogcatManager.event().exception(ChannelFailureLastPageLog(throwable))
                        }
                        withContext(
                            Dispatchers.Main,
                            ChannelFailureNotifier(
                                failureCallback,
                                retailerId,
                                orderSyncer
                            )
                        )
                    }

                    // this means we are on the last page and we do not have orders left
                    if (remaining == 0 && value.data.pagination.currentPage == value.data.pagination.lastPage) {
                        LogcatManager.event().debug(OrdersZeroLog(value))
                        withContext(Dispatchers.Main, OrdersCompleteCoroutine(orderSyncer))
                    } else {
                        // orders may not have completed and this needs to call again
                        val nextPage = value.data.pagination.currentPage + 1
                        // When nextPage would pass lastPage, nothing is requested and completion
                        // is not signalled, so this emit ends with only the channel send.
                        if (nextPage <= value.data.pagination.lastPage) {
                            LogcatManager.event().debug(NextPageLog(nextPage))
                            // The next request carries the client's latestOrderId rather than any
                            // id taken from this page.
                            val nextPageId = client.latestOrderId
                            LogcatManager.event().debug(NextPageIdLog(nextPageId))
                            orderSyncer.orders(
                                pageIndex = nextPage,
                                orderDayCutoff = null,
                                mostRecentFetchedOrderId = nextPageId
                            )
                        }
                    }
                }
            }
            else -> {
                // States other than the two failures and Success are only logged; they neither
                // send to the channel nor call back.
                LogcatManager.event().debug(OrdersStatusLog(value))
            }
        }
    }
}

/**
 * Hands each orders state of the session to an [OrdersFlowCollector], a page of orders as an
 * [OrdersPage]; a page without meta counts as the only page.
 */
internal suspend fun collectOrders(
    syncer: LinkingWebViewClient,
    client: AccountLinkingClient,
    retailerId: Int,
    onResult: (Int, ScanResults, Int, String) -> Unit,
    onError: (Int, AccountLinkingException) -> Unit
) {
    // One collector, and so one collected list, serves every state of this flow; the remaining
    // counts depend on that list surviving between pages.
    val collector = OrdersFlowCollector(client, retailerId, syncer, onResult, onError, mutableListOf())
    syncer.orders.collect { result ->
        @Suppress("UNCHECKED_CAST")
        collector.emit(
            if (result is Results.Success) {
                // A missing order list counts as empty.
                val orders = result.data.orders.orEmpty()
                // pageOrdersCount is overwritten with the actual list size, so it matches the
                // orders handed on even when the meta came with the page.
                val meta = result.data.meta ?: Meta(1, 1, orders.size, true, false)
                Results.Success(OrdersPage(orders, meta.copy(pageOrdersCount = orders.size)))
            } else {
                // every other state is a Results<Nothing>
                result as Results<OrdersPage>
            }
        )
    }
}
