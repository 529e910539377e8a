/*
 * Tests for WebResourceService, which answers a WebView's resource requests itself. A matching
 * request is fetched from a local BackendServer and returned with its body and headers. A redirect
 * is loaded in the WebView and answered with a placeholder. Anything that does not match, or
 * fails, returns null so the WebView loads it. For form POSTs, the service evaluates a script in
 * the WebView, and the test plays that script's result back through the Robolectric shadow.
 * Smaller tests cover credential escaping for the auth script and conversion from WebProxy to
 * Proxy.
 */
package com.microblink.linking.web

import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import com.microblink.backend.BackendServer
import com.microblink.linking.Credentials
import com.microblink.linking.Host
import com.microblink.linking.Port
import com.microblink.linking.WebProxy
import com.microblink.linking.internal.AndroidConfig
import com.microblink.linking.internal.HttpResource
import com.microblink.linking.internal.WebResourceService
import com.microblink.linking.internal.WebViewDelegate
import com.microblink.linking.retailer.Retailer
import com.microblink.linking.waitFor
import com.microblink.logcat.LogEvent
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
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
import java.net.InetSocketAddress
import java.net.Proxy
import kotlin.coroutines.CoroutineContext

@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class WebResourceInterceptionTest {

    /**
     * A fixed request that is always the main frame, with no redirect and no gesture. It reports
     * whatever method and headers it is given.
     */
    private class Request(url: String, private val verb: String, private val headers: Map<String, String>) : WebResourceRequest {
        private val uri = Uri.parse(url)
        override fun getUrl() = uri
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = verb
        override fun getRequestHeaders() = headers
    }

    private val backend = BackendServer()
    /**
     * A request is intercepted only if its path falls under one of these paths and its method
     * matches. The lowercase "post" is expected to match a POST request.
     */
    private val resources = listOf(HttpResource("/account", "GET"), HttpResource("/login", "post"))
    private lateinit var delegate: WebViewDelegate
    private lateinit var service: WebResourceService

    @Before
    fun setUp() {
        // Main-dispatched coroutines are posted to the main looper, where the WebView shadow is
        // driven.
        Dispatchers.setMain(object : CoroutineDispatcher() {
            override fun dispatch(context: CoroutineContext, block: Runnable) {
                Handler(Looper.getMainLooper()).post(block)
            }
        })
        backend.start()
        delegate = WebViewDelegate(RuntimeEnvironment.getApplication(), WebViewConfig())
        // The service under test is built for Target, with the delegate's WebView and the
        // resources that can be intercepted.
        service = WebResourceService.create(Retailer.TARGET, delegate, AndroidConfig(resourcesToIntercept = resources))
    }

    @After
    fun tearDown() {
        backend.shutdown()
        // Restores the real Main dispatcher so the replacement does not leak into other tests.
        Dispatchers.resetMain()
    }

    /** Runs the interception off the main thread, as the WebView does, answering the form script with [form]. */
    private fun intercept(url: String, method: String = "GET", form: String? = null, list: List<HttpResource>? = resources): WebResourceResponse? {
        val headers = mapOf("X-Requested-With" to "app.package", "Accept" to "text/html")
        val script = form?.let { WebScript("core();\nbrcjs.getRequestData()") }
        val call = CoroutineScope(Dispatchers.IO).async { service.intercept(WebInterceptorRequest(Request(url, method, headers), script, list)) }
        if (form != null) {
            assertTrue(waitFor { shadowOf(delegate.view).lastEvaluatedJavascript != null })
            assertEquals(script!!.script, shadowOf(delegate.view).lastEvaluatedJavascript)
            shadowOf(delegate.view).lastEvaluatedJavascriptCallback.onReceiveValue(form)
        }
        assertTrue(waitFor { call.isCompleted })
        return runBlocking { call.await() }
    }

    /**
     * Reads the whole response stream as UTF-8, so each response can be read only once.
     */
    private fun WebResourceResponse.text() = data.readBytes().toString(Charsets.UTF_8)

    @Test
    fun matchingGetIsAnsweredFromTheBackendWithItsHeadersAndBody() {
        // The Content-Type header gives both the mime type and the charset of the response, and
        // custom headers are expected to pass through.
        backend.serve("/account/orders", "<p>orders</p>", headers = mapOf("Content-Type" to "text/html; charset=ISO-8859-1", "X-Shop" to "7"))

        val response = intercept("https://shop.example/account/orders?page=2")!!

        // The backend receives the path together with its query, and the GET request has an empty
        // body.
        assertEquals(listOf(BackendServer.Request("GET", "/account/orders?page=2", "")), backend.requests())
        assertEquals("<p>orders</p>", response.text())
        assertEquals("text/html", response.mimeType)
        assertEquals("ISO-8859-1", response.encoding)
        assertEquals(200 to "OK", response.statusCode to response.reasonPhrase)
        assertEquals("7", response.responseHeaders["X-Shop"])
        // The response also carries an Upgrade-Insecure-Requests header with the value "1".
        assertEquals("1", response.responseHeaders["Upgrade-Insecure-Requests"])
    }

    @Test
    fun formPostReplaysTheFieldsTheScriptReads() {
        backend.serve("/login", "welcome")

        val response = intercept("https://shop.example/login", "POST", """{"postBody":{"user":"ann","pass":"a&b=c"}}""")!!

        // The fields from postBody are form-encoded in their given order, so "a&b=c" is sent as
        // "a%26b%3Dc".
        assertEquals(listOf(BackendServer.Request("POST", "/login", "user=ann&pass=a%26b%3Dc")), backend.requests())
        assertEquals("welcome", response.text())
        // Without the page's script the form cannot be read, and the WebView posts it itself.
        assertNull(intercept("https://shop.example/login", "POST"))
        assertEquals(1, backend.requests().size)
    }

    @Test
    fun redirectLoadsTheLocationInTheWebViewAndAnswersWithAPlaceholder() {
        // /account/old redirects with a relative Location header. /account/gone redirects without
        // one.
        backend.serve("/account/old", "", code = 302, headers = mapOf("Location" to "/account/new?x=1"))
        backend.serve("/account/gone", "", code = 301)

        val response = intercept("https://shop.example/account/old")!!

        assertEquals("interceptor_redirected", response.text())
        // The relative Location is resolved against the request URL and loaded in the WebView,
        // with the original URL sent as the Referer header.
        assertEquals("https://shop.example/account/new?x=1", shadowOf(delegate.view).lastLoadedUrl)
        assertEquals("https://shop.example/account/old", shadowOf(delegate.view).lastAdditionalHttpHeaders["Referer"])
        assertNull("a redirect without Location", intercept("https://shop.example/account/gone"))
    }

    @Test
    fun requestsThatMatchNoResourceOrFailAreLeftToTheWebView() {
        // /cart matches no resource. POST does not match the GET-only /account. A null list
        // disables interception.
        assertNull(intercept("https://shop.example/cart"))
        assertNull(intercept("https://shop.example/account/orders", "POST"))
        assertNull(intercept("https://shop.example/account/orders", list = null))
        // None of the three cases above reach the backend. Only the 404 case below makes a
        // request.
        assertEquals(emptyList<BackendServer.Request>(), backend.requests())
        assertNull("a 404 from the backend", intercept("https://shop.example/account/missing"))
    }

    @Test
    fun credentialsAreEscapedForASingleQuotedLiteralKeepingTheAllowedChars() {
        val password = Credentials.Password("ann@x.com", "it's\\\n@")
        assertEquals(
            "brcjs.authenticateUser('ann@x.com', 'it\\u0027s\\u005c\\u000a@')",
            password.buildAuthScript(listOf('@', '.', '\'', '\\', '\n'), LogEvent.NONE)
        )
        assertEquals("ann\\u0040x\\u002ecom", StringEscaper.escape(value = "ann@x.com", allowedChars = null))
    }

    @Test
    fun proxyIsHttpAtTheGivenAddressAndNoProxyMeansDirect() {
        // A null WebProxy gives a direct connection. Otherwise the result is an HTTP proxy at the
        // given host and port.
        assertEquals(Proxy.NO_PROXY, (null as WebProxy?).toProxy())
        val proxy = WebProxy(Host("127.0.0.1"), Port(8118)).toProxy()
        assertEquals(Proxy.Type.HTTP, proxy.type())
        assertEquals(InetSocketAddress("127.0.0.1", 8118), proxy.address())
    }
}
