/*
 * Runs the SDK end to end inside Robolectric against a local backend: start-up downloads,
 * initialize, link, then verify and orders, where the test plays the retailer page itself. The
 * Browser shadow puts the bridge object the SDK adds to the web view into the shared page slot.
 * play() waits for the SDK's next injected call and then answers through that object. Every wait
 * drives the main looper through idleUntil.
 */
package com.microblink.linking.example

import android.webkit.WebView
import androidx.startup.InitializationProvider
import androidx.work.WorkManager
import com.google.android.gms.tasks.Task
import com.microblink.backend.BackendServer
import com.microblink.core.InitializeCallback
import com.microblink.linking.Account
import com.microblink.linking.AccountLinkingClient
import com.microblink.linking.BlinkReceiptLinkingSdk
import com.microblink.linking.Credentials
import com.microblink.linking.RetailerIds
import com.microblink.linking.internal.LinkingWebViewClient
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowWebView

/** The host's part: backend, start-up download, initialize, link, verify, orders. Run it with the README's command. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [LinkingExample.Browser::class])
class LinkingExample {

    /** Robolectric runs no JavaScript: this browser keeps the `alpkit` object the SDK hands the page, so the example plays the page. */
    @Implements(WebView::class)
    class Browser : ShadowWebView() {
        /**
         * Robolectric creates this shadow itself, so the captured object reaches the test through
         * the companion's page slot rather than through a field of the test.
         */
        @Implementation
        override fun addJavascriptInterface(obj: Any, name: String) {
            super.addJavascriptInterface(obj, name)
            // Every interface added during the run must be a LinkingWebViewClient, or this cast
            // throws.
            page = obj as LinkingWebViewClient
        }
    }

    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        // The list names only RetailerIds.TARGET with file target.alp, and the script only defines
        // an empty brcjs object, so the play calls below answer in place of real page code.
        val backend = BackendServer()
            .serve("retailers.alp", """{"version":"3.1","retailers":[{"id":${RetailerIds.TARGET},"file":"target.alp"}]}""")
            .serve("target.alp", "var brcjs = {};")
        backend.start()

        // App start-up runs the SDK's initializers; one of them downloads the retailer list and scripts.
        Robolectric.setupContentProvider(InitializationProvider::class.java)
        // Blocks until every deferred from runs() completes, so the downloads are done before the
        // request paths are printed.
        runBlocking { WorkManager.getInstance(app).runs().values.awaitAll() }
        println("downloaded: ${backend.requests().map { it.path }}")

        BlinkReceiptLinkingSdk.productIntelligenceKey = "product-intel-key"
        BlinkReceiptLinkingSdk.initialize(app, object : InitializeCallback {
            override fun onComplete() = println("initialize: complete")
            override fun onException(throwable: Throwable) = println("initialize: failed ${throwable.message}")
        }, "licence-key")

        val client = AccountLinkingClient(app)
        val account = Account(RetailerIds.TARGET, Credentials.Password("shopper1", "secret2"))
        // The string template evaluates left to right, so accounts() starts only after link has
        // finished.
        println("linked: ${client.link(account).await()}, accounts: ${client.accounts().await()}")

        var verified: String? = null
        client.verify(RetailerIds.TARGET,
            { ok, session -> verified = "verified=$ok session=$session" },
            { e -> verified = "failed: code ${e.code}, ${e.message}" })
        // The page's side: once the SDK's last injected script ends with this call, the test
        // answers through the bridge. The next call must carry the credentials of the account
        // linked above.
        play("brcjs.verifyAccount()").brAuthenticateUserRequest("{}")
        play("brcjs.authenticateUser('shopper1', 'secret2')").brAuthenticateUserResult("""{"code":200}""")
        println("verify: ${idleUntil { verified }}")

        var outcome: String? = null
        client.orders(RetailerIds.TARGET,
            { id, results, remaining, _ -> outcome = "orders: retailer $id, ${results.products()?.size} products, $remaining to come" },
            { id, e -> outcome = "orders failed: retailer $id, code ${e.code}, ${e.message}" })
        play("brcjs.getUserOrders('1')").brGetOrders(
            """{"code":200,"orders":[{"transactionId":"T-100","receiptDate":"2024-05-01","total":12.5,"products":[{"productName":"Milk","quantity":1,"unitPrice":3.5}]}]}"""
        )
        println(idleUntil { outcome })

        client.close()
        backend.shutdown()
    }

    /** Waits until the SDK has injected [call] into the page, and hands back the page's `alpkit` object. */
    private fun play(call: String): LinkingWebViewClient =
        idleUntil { page?.takeIf { p -> p.webView?.let { shadowOf(it).lastEvaluatedJavascript }?.endsWith(call) == true } }

    private fun <T> Task<T>.await(): T = idleUntil { takeIf { it.isComplete } }.result

    private fun <T> idleUntil(value: () -> T?): T {
        // 500 rounds of idling plus a 10 ms sleep give roughly five seconds before the timeout
        // error.
        repeat(500) {
            ShadowLooper.idleMainLooper()
            value()?.let { return it }
            Thread.sleep(10)
        }
        error("timed out")
    }

    companion object {
        @Volatile private var page: LinkingWebViewClient? = null
    }
}
