/*
 * Exercises AccountLinkingClient end to end under Robolectric. setUp writes a retailer list naming
 * two retailers with a trivial script each. A WebView shadow captures every LinkingWebViewClient
 * session as it registers its JavaScript interface. The tests then drive those sessions by waiting
 * for injected script calls and answering them through the page callbacks. The done, page and
 * injected helpers all poll through waitFor, which runs the main looper, so main-thread work keeps
 * moving while a test waits. Each test starts with an empty session list and a fresh client, and
 * closes the client afterwards.
 */
package com.microblink.linking

import android.os.Looper
import android.webkit.CookieManager
import android.webkit.WebView
import com.google.android.gms.tasks.Task
import com.microblink.backend.BackendServer
import com.microblink.core.ScanResults
import com.microblink.linking.ResultsCollector.ProcessLinkingCoroutine
import com.microblink.linking.internal.LinkingWebViewClient
import com.microblink.linking.internal.Order
import com.microblink.linking.internal.OrderProduct
import com.microblink.linking.internal.OrdersResult
import com.microblink.linking.internal.Results
import com.microblink.linking.retailer.Retailer
import java.io.File
import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWebView

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AccountLinkingClientTest.SessionShadow::class])
class AccountLinkingClientTest {

    /** The runners hand their WebView out only in development mode: catch the sessions as they register their page interface. */
    @Implements(WebView::class)
    class SessionShadow : ShadowWebView() {
        @Implementation
        override fun addJavascriptInterface(obj: Any?, name: String?) {
            // super is called first, so the shadow still registers the interface as usual; only
            // LinkingWebViewClient objects are kept.
            super.addJavascriptInterface(obj, name)
            (obj as? LinkingWebViewClient)?.let(sessions::add)
        }
    }

    companion object {
        /**
         * A CopyOnWriteArrayList lets the test thread read the last session while another session
         * may be added.
         */
        internal val sessions = CopyOnWriteArrayList<LinkingWebViewClient>()
    }

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Target's username and password reappear in the authenticateUser call that the verify test
     * expects to be injected.
     */
    private val target = Account(RetailerIds.TARGET, Credentials.Password("shopper1", "secret2"))
    private val walmart = Account(RetailerIds.WALMART, Credentials.Password("shopper2", "secret3"))
    private lateinit var client: AccountLinkingClient

    @Before
    fun setUp() {
        sessions.clear()
        // The list and scripts are written into filesDir before the client is built, so a session
        // can load its retailer's script from there.
        File(app.filesDir, "retailers.alp").writeText(
            """{"version":"7","retailers":[{"id":1,"file":"target.alp"},{"id":11,"file":"walmart.alp"}]}"""
        )
        listOf("target.alp", "walmart.alp").forEach { File(app.filesDir, it).writeText("core();") }
        client = AccountLinkingClient(app)
    }

    @After
    fun tearDown() = client.close()

    /**
     * Waits for completion, failing the test after waitFor's five-second limit, then reads result,
     * which throws if the task failed.
     */
    private fun <T> done(task: Task<T>): T = task.also { assertTrue(waitFor { it.isComplete }) }.result

    /** The newest session, once its stored script is loaded. */
    private fun page(): LinkingWebViewClient {
        // Waiting for Success ensures the script is loaded before a test expects injected calls.
        assertTrue(waitFor { sessions.lastOrNull()?.scripts?.value is Results.Success })
        return sessions.last()
    }

    /**
     * Matches on the end of the last evaluated script, because the injected string starts with the
     * retailer script and configuration.
     */
    private fun injected(page: LinkingWebViewClient, end: String) =
        waitFor { shadowOf(page.webView).lastEvaluatedJavascript?.endsWith(end) == true }

    @Test
    fun linkedAccountsAreListedAndUnlinkRemovesOne() {
        // && short-circuits, so walmart is linked only when linking target returned true.
        assertTrue(done(client.link(target)) && done(client.link(walmart)))
        assertEquals(setOf(target, walmart), done(client.accounts()).toSet())
        assertTrue(done(client.unlink(target)))
        assertEquals(listOf(walmart), done(client.accounts()))
    }

    @Test
    fun unlinkAllRemovesEveryAccountAndTheCookies() {
        assertTrue(done(client.link(target)) && done(client.link(walmart)))
        CookieManager.getInstance().setCookie("https://www.target.com", "session=1")
        // unlinkAll must also clear cookies; the cookie set for the target domain has to read back
        // as null afterwards.
        assertTrue(done(client.unlinkAll()))
        assertEquals(emptyList<Account>(), done(client.accounts()))
        assertNull(CookieManager.getInstance().getCookie("https://www.target.com"))
    }

    @Test
    fun orderDetailsComeAsTheOrdersScanResultsAndEndTheSessionElseFailWith1003Or1052() {
        done(client.link(target))
        val details = mutableListOf<Pair<Float?, String>>()
        val codes = mutableListOf<Int?>()
        // The success callback gets the scan results and the session uuid; only the total and the
        // uuid are recorded.
        client.orderDetails(RetailerIds.TARGET, "o-9", { r, uuid -> details += r.total()?.value to uuid }, { codes += it.code })
        val page = page()
        // The order id is injected inside double quotes.
        assertTrue(injected(page, "brcjs.getOrderDetails(\"o-9\")"))
        page.brGetOrderDetails("""{"code":200,"message":"","order":{"transactionId":"o-9","total":12.5}}""")
        // After details arrive the session ends; a null webView is the sign that it was torn down.
        assertTrue(waitFor { details.isNotEmpty() && page.webView == null })
        // The JSON total 12.5 comes back as a Float through total(), paired with the uuid of the
        // session's configuration.
        assertEquals(listOf(12.5f to page.configuration.uuid), details)

        // Walmart was never linked in this test, so this request fails with 1003; id 999_999 is
        // not in the retailer list and fails with 1052.
        client.orderDetails(RetailerIds.WALMART, "o-1", { _, _ -> }, { codes += it.code })
        assertTrue(waitFor { codes.size == 1 })
        client.orderDetails(999_999, "o-1", { _, _ -> }, { codes += it.code })
        assertTrue(waitFor { codes.size == 2 })
        assertEquals(listOf(1003, 1052), codes)
    }

    @Test
    fun verifySucceedsOnTheMainThreadForALinkedRetailerElseFailsWith1003Or1052() {
        done(client.link(target))
        val successes = mutableListOf<Pair<Boolean, String>>()
        val codes = mutableListOf<Int?>()
        var onMain = false
        // The success callback records whether it ran on the main looper; this is checked once the
        // flow has completed.
        client.verify(RetailerIds.TARGET, { ok, uuid ->
            onMain = Looper.myLooper() == Looper.getMainLooper()
            successes += ok to uuid
        }, { codes += it.code })
        val page = page()
        assertTrue(injected(page, "brcjs.verifyAccount()"))
        // The page asks for credentials, and the session answers by injecting authenticateUser
        // with the stored username and password in single quotes.
        page.brAuthenticateUserRequest("{}")
        assertTrue(injected(page, "brcjs.authenticateUser('shopper1', 'secret2')"))
        // Code 200 completes verification as a success.
        page.brAuthenticateUserResult("""{"code":200}""")
        assertTrue(waitFor { successes.isNotEmpty() })
        assertEquals(listOf(true to page.configuration.uuid), successes)
        assertTrue(onMain)

        client.verify(RetailerIds.WALMART, { ok, uuid -> successes += ok to uuid }, { codes += it.code })
        assertTrue(waitFor { codes.size == 1 })
        client.verify(999_999, { ok, uuid -> successes += ok to uuid }, { codes += it.code })
        assertTrue(waitFor { codes.size == 2 })
        assertEquals(listOf(1003, 1052), codes)
        // The two failing calls added nothing to successes.
        assertEquals(1, successes.size)
    }

    @Test
    fun ordersReachTheResultsCollectorWhereTheRefusedProductIntelCheckEndsThemWith1009() {
        done(client.link(target))
        val results = mutableListOf<Int>()
        val failures = mutableListOf<Pair<Int, AccountLinkingException>>()
        // Records the remaining-count argument of each result; no result is expected.
        client.orders(RetailerIds.TARGET, { _, _, left, _ -> results += left }, { id, e -> failures += id to e })
        val page = page()
        // Page numbering starts at 1 and is passed as a single-quoted string.
        assertTrue(injected(page, "brcjs.getUserOrders('1')"))
        page.brGetOrders("""{"code":200,"orders":[{"transactionId":"a"},{"transactionId":"b"}]}""")
        // Both orders reach ResultsCollector, whose product intelligence check is refused here.
        // One failure arrives for id 1 with code 1009 and the platform's message, and no per-order
        // result follows.
        assertTrue(waitFor { failures.isNotEmpty() })
        val (id, e) = failures.single()
        assertEquals(listOf(1, 1009, "Unauthorized access to account linking platform"), listOf(id, e.code, e.message))
        assertTrue(results.isEmpty())
    }

    @Test
    fun anEmptyPageThatIsNotTheLastAsksForTheNextWithTheLatestOrderIdAndTheLastEndsTheSession() {
        done(client.link(target))
        val stored = mapOf("cacheIdentifier" to "prev-7", "date" to "12/01/2026")
        // The saved order makes prev-7 the latest known order id, which the session hands to the
        // page when it asks for page 2.
        runBlocking { client.orderRepository.saveOrder(Retailer.TARGET, Order(cacheIdentifier = "prev-7", cacheObject = stored)) }
        client.orders(RetailerIds.TARGET, { _, _, _, _ -> }, { _, _ -> })
        val page = page()
        assertTrue(injected(page, "brcjs.getUserOrders('1')"))
        // meta is left open after currentPage, so each call appends the page number and the
        // closing braces.
        val meta = """{"validOrdersCount":2,"containsCompleteOrder":false,"isOrdersStream":false,"totalPages":2,"currentPage":"""
        // Page 1 of 2 with no orders is not the last page, so the session must ask for page 2.
        page.brGetOrders("""{"code":200,"orders":[],"meta":${meta}1}}""")
        assertTrue(injected(page, "brcjs.getUserOrders('2')"))
        // The page 2 request carries the stored order's cache identifier as
        // mostRecentFetchedOrderId.
        assertTrue("\"mostRecentFetchedOrderId\":\"prev-7\"" in shadowOf(page.webView).lastEvaluatedJavascript)
        page.brGetOrders("""{"code":200,"orders":[{"transactionId":"a"},{"transactionId":"b"}],"meta":${meta}2}}""")
        // currentPage 2 equals totalPages, so the session ends and releases its WebView.
        assertTrue(waitFor { page.webView == null })
    }

    @Test
    fun aPageWithOrdersThatIsNotTheLastAsksForTheNext() {
        done(client.link(target))
        client.orders(RetailerIds.TARGET, { _, _, _, _ -> }, { _, _ -> })
        val page = page()
        assertTrue(injected(page, "brcjs.getUserOrders('1')"))
        // A page with one order, still page 1 of 2, likewise triggers the request for page 2.
        page.brGetOrders("""{"code":200,"orders":[{"transactionId":"a"}],"meta":{"validOrdersCount":2,"containsCompleteOrder":false,"isOrdersStream":false,"totalPages":2,"currentPage":1}}""")
        assertTrue(injected(page, "brcjs.getUserOrders('2')"))
    }

    @Test
    fun behindTheCheckEachOrderComesWithItsRemainingCountAndIsUploadedAndAFailedLookupStillCounts() {
        // Only e_receipts posts are answered, with ok.
        val backend = BackendServer().serve("api/e_receipts", "ok")
        backend.start()
        val results = mutableListOf<Pair<ScanResults, Int>>()
        val orders = listOf(Order(transactionId = "a"), Order(transactionId = "b"))
        val request = OrdersResult(Retailer.TARGET, "s-1", orders, 0, { _, r, left, _ -> results += r to left }, { _, _ -> })
        // as ResultsCollector does after a passed check: one coroutine per order on IO, one shared counter
        val counter = AtomicInteger()
        orders.forEach { client.scope.launch(Dispatchers.IO, block = ProcessLinkingCoroutine(it, counter, client, request)) }
        // Waits for both conditions, because callbacks and uploads are observed separately.
        assertTrue(waitFor { results.size == 2 && backend.requests("api/e_receipts").size == 2 })
        // Two orders share one counter, so the remaining counts are 1 and 0 in either order;
        // sorting keeps the check independent of which coroutine finishes first.
        assertEquals(listOf(0, 1), results.map { it.second }.sorted())
        val posted = backend.requests("api/e_receipts").map { URLDecoder.decode(it.body, "UTF-8") }
        // Each result's blinkReceiptId must appear in one of the URL-decoded form bodies, which
        // ties every callback to an upload.
        results.forEach { (r, _) -> assertTrue(posted.any { "e_receipt[blink_receipt_id]=${r.blinkReceiptId()}" in it }) }
        // Every post carries the session id given to OrdersResult.
        assertTrue(posted.all { "e_receipt[alp_session_id]=s-1" in it })

        // orders whose product lookup fails (the backend serves none) still count down to zero
        results.clear()
        // Each order has a product, so processing attempts a product lookup.
        val failing = listOf("c", "d").map { Order(transactionId = it, products = listOf(OrderProduct(productNumber = "p"))) }
        val failingRequest = OrdersResult(Retailer.TARGET, "s-2", failing, 0, { _, r, left, _ -> results += r to left }, { _, _ -> })
        // A fresh counter, so the second batch counts from the start again.
        val failingCounter = AtomicInteger()
        failing.forEach { client.scope.launch(Dispatchers.IO, block = ProcessLinkingCoroutine(it, failingCounter, client, failingRequest)) }
        assertTrue(waitFor { results.size == 2 })
        assertEquals(listOf(0, 1), results.map { it.second }.sorted())
        backend.shutdown()
    }
}
