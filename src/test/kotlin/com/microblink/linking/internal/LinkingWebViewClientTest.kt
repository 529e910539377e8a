/*
 * Drives a single LinkingWebViewClient directly. start writes a one-retailer list and, optionally,
 * its script, optionally saves a password account, builds the client on a WebViewDelegate, and
 * fetches it back as the WebView's alpkit JavaScript interface. Tests then call the client's
 * actions, watch the script evaluated into the WebView, answer through the page callbacks, and
 * read the outcomes from the client's verification, orders, details and scripts states. A
 * SupervisorJob scope on the Default dispatcher runs the client's coroutines and is cancelled
 * after each test.
 */
package com.microblink.linking.internal

import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.FrameLayout
import com.microblink.backend.BackendServer
import com.microblink.core.internal.WebCookiesManager
import com.microblink.core.internal.WebStorageManager
import com.microblink.digital.analytics.LoggingTrackService
import com.microblink.linking.Account
import com.microblink.linking.Credentials
import com.microblink.linking.retailer.Retailer
import com.microblink.linking.waitFor
import com.microblink.linking.web.LinkedAccountManager
import com.microblink.linking.web.WebViewConfig
import com.microblink.logcat.LogEvent
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class LinkingWebViewClientTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * SupervisorJob keeps one failing child coroutine from cancelling the others in the scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val target = Retailer.TARGET
    private val cookies = WebCookiesManager.get(app, LogEvent.NONE)
    /**
     * The same manager is passed to the client and read by stored, so the test sees what the
     * client saves.
     */
    private val accounts = LinkedAccountManager(app, scope, cookies, WebStorageManager())
    private lateinit var view: WebView
    private lateinit var page: LinkingWebViewClient

    @After
    fun tearDown() = scope.cancel()

    /**
     * Blocks on the stored target account; used to see the page's credentials replace it.
     */
    private fun stored() = runBlocking { accounts.getAccount(target) }

    /** A session on the stored retailer list and script, built as the runners build it. */
    private fun start(script: String? = "core();", account: Boolean = true, config: WebLinkingConfig = WebLinkingConfig(target)): LinkingWebViewClient {
        File(app.filesDir, "retailers.alp").writeText("{\"version\":\"7\",\"retailers\":[{\"id\":${target.id},\"file\":\"target.alp\"}]}")
        // A null script deletes the file, so loading the scripts fails.
        File(app.filesDir, "target.alp").run { script?.let(::writeText) ?: delete() }
        // Saved as a HOST identity, which gives the client the username and password that
        // authenticateUser injects.
        if (account) runBlocking { accounts.saveAccount(Account(target.id, Credentials.Password("shopper1", "secret2")), IdentityType.HOST) }
        val delegate = WebViewDelegate(app, WebViewConfig())
        view = delegate.view
        // The constructed object is not kept. The client registers itself on the view and the test
        // takes it from there, which also checks that registration.
        LinkingWebViewClient(scope, app, config, delegate, accounts, RetailerLinker(app),
            WebResourceService.create(target, delegate, null), cookies)
        page = shadowOf(view).getJavascriptInterface("alpkit") as LinkingWebViewClient
        // Waits until loading has left UnStarted, whether it succeeded or failed, so callers can
        // assert on either outcome.
        assertTrue(waitFor { page.scripts.value != Results.UnStarted })
        return page
    }

    private fun injected(end: String) = waitFor { shadowOf(view).lastEvaluatedJavascript?.endsWith(end) == true }

    /**
     * Throws ClassCastException when the state is not a Failure, which fails the test.
     */
    private fun code(state: Results<*>) = (state as Results.Failure).exception.code

    @Test
    fun verifyInjectsTheActionThenTheCredentialsAndEndsOnTheResultCode() {
        val client = start()
        assertTrue(client.scripts.value is Results.Success)

        client.verify()
        assertTrue(injected("core();brcjs.verifyAccount()"))
        // The injected setup carries the action name as JSON ahead of the call.
        assertTrue(shadowOf(view).lastEvaluatedJavascript.contains("\"action\":\"VerifyAccount\""))
        page.brAuthenticateUserRequest("{}")
        assertTrue(injected("brcjs.authenticateUser('shopper1', 'secret2')"))

        // The same session accepts repeated results: 200 gives Success(true), 1004 an
        // AccountLinkingFailure that keeps the code, and 500 an ErrorFailure.
        page.brAuthenticateUserResult("""{"code":200}""")
        assertTrue(waitFor { client.verification.value == Results.Success(true) })
        page.brAuthenticateUserResult("""{"code":1004,"message":"code sent"}""")
        assertTrue(waitFor { client.verification.value is Results.Failure.AccountLinkingFailure })
        assertEquals(1004, code(client.verification.value))
        page.brAuthenticateUserResult("""{"code":500,"message":"down"}""")
        assertTrue(waitFor { client.verification.value is Results.Failure.ErrorFailure })
    }

    @Test
    fun ordersAndOrderDetailsAreInjectedAndTheirAnswersPublished() {
        val client = start()
        // Page 1 with a 30-day cutoff; the cutoff appears in the injected JSON as orderDayCutoff.
        client.orders(1, 30L)
        assertTrue(injected("core();brcjs.getUserOrders('1')"))
        assertTrue(shadowOf(view).lastEvaluatedJavascript.contains("\"orderDayCutoff\":30"))
        page.brGetOrders("""{"code":200,"orders":[{"transactionId":"a"},{"transactionId":"b"}]}""")
        assertTrue(waitFor { (client.orders.value as? Results.Success)?.data?.orders?.size == 2 })

        client.orderDetails("a")
        // Order details take a double-quoted id, unlike the single-quoted page number of orders.
        assertTrue(injected("core();brcjs.getOrderDetails(\"a\")"))
        page.brGetOrderDetails("""{"code":200,"message":"ok","order":{"transactionId":"a"}}""")
        assertTrue(waitFor { (client.details.value as? Results.Success)?.data?.details?.order?.transactionId == "a" })

        // The page stores a cache value, and a later cache request injects that value back as the
        // argument of getUserOrdersWithCache.
        page.brUpdateNativeCache("cached-1")
        assertTrue(waitFor { client.nativeCacheState.value == "cached-1" })
        page.brGetNativeCache(null)
        assertTrue(injected("brcjs.getUserOrdersWithCache(\"cached-1\")"))
    }

    @Test
    fun aMissingAccountGives1003AndMissingScripts1007() {
        // Without an account, both verify and orders fail with 1003.
        val client = start(account = false)
        client.verify()
        assertTrue(waitFor { client.verification.value is Results.Failure })
        client.orders(1, null)
        assertTrue(waitFor { client.orders.value is Results.Failure })
        assertEquals(listOf(1003, 1003), listOf(code(client.verification.value), code(client.orders.value)))

        // A session whose script file is missing reports 1007 on scripts and passes the same code
        // on to verify.
        val broken = start(script = null)
        assertEquals(1007, code(broken.scripts.value))
        broken.verify()
        assertTrue(waitFor { broken.verification.value is Results.Failure })
        assertEquals(1007, code(broken.verification.value))
    }

    @Test
    fun userInputParsingErrorsAndDestroyEndTheSession() {
        val client = start()
        // Attaching the view gives it a parent, so its later removal can be observed.
        FrameLayout(app).addView(view)
        client.verify()
        assertTrue(injected("brcjs.verifyAccount()"))
        // With verify and orders both pending, one input request fails them both.
        client.orders(1, null)
        assertTrue(injected("brcjs.getUserOrders('1')"))
        // "1004" passed as a string arrives as AccountLinkingFailure code 1004 on both states.
        page.brUserInputRequired("1004")
        assertTrue(waitFor { client.orders.value is Results.Failure.AccountLinkingFailure && client.verification.value is Results.Failure })
        assertEquals(listOf(1004, 1004), listOf(code(client.orders.value), code(client.verification.value)))

        // A parsing exception turns both states into ErrorFailure, with code 1005 on orders.
        page.brParsingException("bad page")
        assertTrue(waitFor { client.orders.value is Results.Failure.ErrorFailure && client.verification.value is Results.Failure.ErrorFailure })
        assertEquals(1005, code(client.orders.value))

        // After a 1008 input request, the view is removed from its parent.
        page.brUserInputRequired("1008")
        assertTrue(waitFor { view.parent == null })
        // destroy removes the alpkit interface from the view.
        client.destroy()
        assertTrue(waitFor { shadowOf(view).getJavascriptInterface("alpkit") == null })
    }

    @Test
    fun thePagesOtherCallsLoadStoreTrackAndLog() {
        val client = start()
        page.brLoadUrl("https://shop.example/a")
        assertTrue(waitFor { shadowOf(view).lastLoadedUrl == "https://shop.example/a" })
        // brLoadUrl loads with the configuration's default request headers.
        assertEquals(client.configuration.requestHeaders.headers(), shadowOf(view).lastAdditionalHttpHeaders)
        // brLoadUrlInfo replaces the headers and user agent with the ones in the JSON.
        page.brLoadUrlInfo("""{"url":"https://shop.example/b","headers":{"X-Step":"2"},"user_agent":"agent-2"}""")
        assertTrue(waitFor { shadowOf(view).lastLoadedUrl == "https://shop.example/b" })
        assertEquals(mapOf("X-Step" to "2"), shadowOf(view).lastAdditionalHttpHeaders)
        assertEquals("agent-2", view.settings.userAgentString)
        // An html entry is loaded as data in decoded form, which is compared with lastLoadData.
        page.brLoadUrlInfo("""{"html":"PGI+aGk8L2I+","mime_type":"text/html","encoding":"UTF-8"}""")
        assertTrue(waitFor { shadowOf(view).lastLoadData?.data == "<b>hi</b>" })

        // The typed value holds the account's username and password, and it is tracked with each
        // replaced by blink_template. flush runs inside the poll so each check sees the events
        // sent so far.
        page.brEvent("""[{"name":"typed","value":"shopper1 / secret2"}]""")
        val tracks = client.trackService as LoggingTrackService
        assertTrue(waitFor { tracks.flush(); tracks.sent.any { it.toString().contains("blink_template / blink_template") } })

        // the page's web credentials replace the account's, stored as a web identity (no password kept)
        page.brGetCredentials("""{"retailer":${target.id},"username":"shopper9","password":"pass9"}""")
        assertTrue(waitFor { stored()?.credentials == Credentials.Password("shopper9", "") })

        // Analytics go to the worker service, whose log line is polled for; the page's log line
        // reaches logcat as is.
        page.brAnalytics("""{"message":"step failed","type":2}""")
        page.brLog("page log line")
        assertTrue(waitFor { ShadowLog.getLogs().any { it.msg == "sending analytics to worker service" } })
        assertTrue(ShadowLog.getLogs().any { it.msg == "page log line" })
    }

    @Test
    fun forcedInterceptionAnswersAMatchingRequestFromTheBackend() {
        // Only /account/orders is served. The config marks GET /account as a resource to
        // intercept, and the request below, whose path begins with /account, must be answered from
        // the backend.
        val backend = BackendServer().serve("/account/orders", "<p>orders</p>")
        backend.start()
        val client = start(config = WebLinkingConfig(target, forceInterceptBrowserRequests = true,
            resourcesToIntercept = mutableListOf(HttpResource("/account", "GET"))))
        // A minimal WebResourceRequest for a GET main-frame navigation that is not a redirect.
        val request = object : WebResourceRequest {
            override fun getUrl() = Uri.parse("https://shop.example/account/orders")
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        // Run in the scope and polled, so the main looper keeps turning while the call works.
        val response = scope.async { client.shouldInterceptRequest(view, request) }
        assertTrue(waitFor { response.isCompleted })
        // !! fails the test when no response was returned.
        assertEquals("<p>orders</p>", runBlocking { response.await() }!!.data.readBytes().decodeToString())
        backend.shutdown()
    }

    @Test
    fun domStorageIsOnUnlessTheConfigForcesItOff() {
        assertTrue(WebViewDelegate(app, WebViewConfig()).view.settings.domStorageEnabled)
        assertFalse(WebViewDelegate(app, WebViewConfig(forceDisableDomStorage = true)).view.settings.domStorageEnabled)
    }
}
