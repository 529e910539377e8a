package com.microblink.linking

import android.content.Context
import android.view.View
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.microblink.core.ScanResults
import com.microblink.core.internal.WebCookiesManager
import com.microblink.core.internal.WebStorageManager
import com.microblink.core.internal.services.LookupClient
import com.microblink.linking.internal.AndroidConfig
import com.microblink.linking.internal.OrdersResult
import com.microblink.linking.internal.RetailerLinker
import com.microblink.linking.web.AccountLinkingService
import com.microblink.linking.web.DefaultOrderRepository
import com.microblink.linking.web.LinkedAccountManager
import com.microblink.linking.web.LinkingCallback
import com.microblink.linking.web.OrderRepository
import com.microblink.linking.web.RetailerProvider
import com.microblink.linking.web.WorkerAnalyticsService
import com.microblink.linking.web.toCookiePairs
import com.microblink.linking.web.toIdentityType
import com.microblink.logcat.LogcatManager
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

/**
 * The app's entry to account linking: stores accounts, verifies them and reads their orders in a
 * retailer web session. Callbacks and tasks complete on the main thread.
 */
class AccountLinkingClient(context: Context) {

    /**
     * Keeps the application context, so the client never holds on to an activity.
     */
    internal val context: Context = context.applicationContext
    /**
     * With SupervisorJob, one failed child does not cancel the others. Dispatchers.Main is why
     * callbacks and tasks complete on the main thread.
     */
    internal val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    internal val accountService: AccountLinkingService = LinkedAccountManager(
        this.context, scope, WebCookiesManager.get(this.context, LogcatManager.event()), WebStorageManager(), LogcatManager.event()
    )
    internal val retailerService: RetailerProvider = RetailerLinker(this.context, LogcatManager.event())
    internal val orderRepository: OrderRepository = DefaultOrderRepository(this.context)
    /**
     * Unlimited, so a send never suspends. After close() closes the channel, sends fail.
     */
    internal val ordersChannel = Channel<OrdersResult>(Channel.UNLIMITED)
    internal val resultsUploader: LinkingCallback = WorkerAnalyticsService(this.context)
    internal val lookupClient = LookupClient()

    // The newest stored order id read when the orders sync started; later pages stop at it too.
    internal var latestOrderId: String? = null

    var countryCode: String = "US"
    var dayCutoff: Int = 30
    var dateCutoff: Date? = null
    /**
     * Read each time a session starts, so a change affects later sessions only. A retailer config
     * that sets its own value wins.
     */
    var latestOrdersOnly: Boolean = true
    var webProxy: WebProxy? = null

    init {
        // The collector job lives as long as the scope and ends with close().
        scope.launch { ResultsCollectionJob(this@AccountLinkingClient)() }
    }

    // A retailer config that sets force_most_recent_fetched_orders decides; otherwise the setting does.
    internal fun resolveLatestOrdersOnly(config: AndroidConfig): Boolean = config.mostRecentFetchedOrders ?: latestOrdersOnly

    fun link(account: Account): Task<Boolean> = task {
        accountService.saveAccount(account, account.credentials.toIdentityType())
    }

    /**
     * Removes the account with its retailer's cookies (as its config rules) and logs whether orders
     * are stored for the retailer.
     */
    fun unlink(account: Account): Task<Boolean> = task {
        val type = RetailerIds.toRetailerType(account.retailerId)
        val config = retailerService.loadConfiguration(false)?.findRetailer(type, LogcatManager.event())?.config?.android
        accountService.clearSession(
            type,
            config?.clearCookieUrlsToSkip.orEmpty().toSet(),
            config?.additionalCookiesToRemove?.toCookiePairs(),
            config?.clearWebStorage == true
        ).also { LinkStatusLogger(this, account).run() }
    }

    fun accounts(): Task<List<Account>> = task { accountService.getAccounts() }

    /**
     * Removes every linked account and all web view cookies.
     */
    fun unlinkAll(): Task<Boolean> = task { accountService.unlinkAll() }

    /**
     * Launches one web session. Only an AccountLinkingException thrown while the session is set up
     * is routed to failure; errors raised by the scripts and verification arrive through the
     * runner.
     */
    fun verify(
        retailerId: Int,
        success: (Boolean, String) -> Unit,
        failure: (AccountLinkingException) -> Unit,
        preview: (View) -> Unit = {}
    ) {
        scope.launch {
            try {
                WebSessionRunner(this@AccountLinkingClient, retailerId, preview, failure, success).run(this)
            } catch (e: AccountLinkingException) {
                failure(e)
            }
        }
    }

    /**
     * The order [orderId] of the linked account comes to [success] as scan results with the
     * session uuid.
     */
    fun orderDetails(
        retailerId: Int,
        orderId: String,
        success: (ScanResults, String) -> Unit,
        failure: (AccountLinkingException) -> Unit
    ) {
        scope.launch {
            try {
                // Passing a start lambda replaces the default verification, so this session
                // fetches the order's details instead.
                WebSessionRunner(this@AccountLinkingClient, retailerId, {}, failure).run(this) { syncer ->
                    scope.launch { runOrderDetails(this@AccountLinkingClient, syncer, orderId, success, failure) }
                }
            } catch (e: AccountLinkingException) {
                failure(e)
            }
        }
    }

    /**
     * Each order comes to [success] as scan results with the count of results still to come.
     */
    fun orders(
        retailerId: Int,
        success: (Int, ScanResults, Int, String) -> Unit,
        failure: (Int, AccountLinkingException) -> Unit,
        preview: (View) -> Unit = {}
    ) {
        scope.launch {
            try {
                LinkingRunner(this@AccountLinkingClient, retailerId, preview, failure, success).runLinking(this)
            } catch (e: AccountLinkingException) {
                failure(retailerId, e)
            }
        }
    }

    /**
     * Closing the channel first makes later sends fail. Cancelling the scope then stops every
     * running session. Work launched after this never runs, so tasks created later never complete.
     */
    fun close() {
        ordersChannel.close()
        scope.cancel()
    }

    /**
     * Any Exception from block, CancellationException included, fails the task instead of escaping
     * into the scope.
     */
    private fun <T> task(block: suspend () -> T): Task<T> = TaskCompletionSource<T>().apply {
        scope.launch {
            try {
                setResult(block())
            } catch (e: Exception) {
                setException(e)
            }
        }
    }.task
}
