package com.microblink.linking.internal

import android.webkit.WebResourceResponse
import com.microblink.digital.analytics.Track
import com.microblink.linking.AccountLinkingException
import com.microblink.linking.WebProxy
import com.microblink.linking.web.CoreScript
import com.microblink.linking.web.ScriptAction
import com.microblink.linking.web.toProxy
import com.microblink.logcat.LogcatManager
import java.io.IOException
import java.net.Proxy
import java.net.ProxySelector
import java.net.SocketAddress
import java.net.URI
import kotlinx.coroutines.CoroutineScope

internal class LinkingWebViewClient {

    /**
     * These small function objects let a log message or throwable be built only when the logger
     * calls them, rather than at every call site.
     */
    class UnhandledErrorLog(private val e: Throwable) : () -> Throwable {
        override fun invoke(): Throwable {
            return e
        }
    }

    object WebViewCreateLog : () -> String {
        override fun invoke(): String = "creating web view from delegate"
    }

    object WebViewDestroyLog : () -> String {
        override fun invoke(): String = "destroying web view"
    }

    object WebViewKilledLog : () -> String {
        override fun invoke(): String = "system killed the web view rendering process to reclaim memory"
    }

    /**
     * The log text is built from the results' toString when invoked, so it reflects the results'
     * state at log time, not at construction.
     */
    class ScriptsLog(private val results: Results<CoreScript>) : () -> String {
        override fun invoke(): String = "scripts $results"
    }

    class ScriptActionsLog(private val results: Results<ScriptAction>) : () -> String {
        override fun invoke(): String = "script actions $results"
    }

    object PageStartedScriptAction : () -> String {
        override fun invoke(): String = "page started script injection"
    }

    object PageStartedAction : () -> String {
        override fun invoke(): String = "on page started action"
    }

    class PageStartedLog(private val url: String) : () -> String {
        override fun invoke(): String = "page started $url"
    }

    /**
     * Unlike UnhandledErrorLog, the throwable is public here, so callers can read it without
     * invoking the function.
     */
    class ErrorLog(val e: Throwable) : () -> Throwable {
        override fun invoke(): Throwable = e
    }

    object Verification {
        object VerificationStartAction : () -> String {
            override fun invoke(): String = "start account verification"
        }

        object VerificationCheckAction : () -> String {
            override fun invoke(): String = "verification checking credentials"
        }

        object VerificationMissingCredentialsAction : () -> String {
            override fun invoke(): String = "verification can't find credentials"
        }
    }

    object Interception {

        class WebResponseLog(private val response: WebResourceResponse?) : () -> String {
            override fun invoke(): String {
                return "web view response from interceptor $response"
            }
        }
    }

    object OrderLocate {

        class OrdersCoreMissingError(private val linkingWebViewClient: LinkingWebViewClient) {
            /**
             * Error code 1007 is shared with the order-details variant, so only the message tells
             * the two apart. The configuration uuid is attached so the failure can be matched to
             * its linking session.
             */
            suspend operator fun invoke(): AccountLinkingException {
                return AccountLinkingException(
                    1007,
                    "orders unable to find core javascript",
                    linkingWebViewClient.configuration.uuid
                )
            }
        }

        class OrderScriptInjection(
            private val linkingWebViewClient: LinkingWebViewClient,
            private val script: String
        ) {

            object OrderInjectionAction : () -> String {
                override fun invoke(): String {
                    return "orders script injection"
                }
            }

            /**
             * Runs from the evaluateJavascript callback. It logs the step and sends one tracking
             * event per finished injection. The script result is not inspected.
             */
            private fun logInjectionCompleted(
                linkingWebViewClient: LinkingWebViewClient,
                result: String
            ) {
                LogcatManager.event().debug(OrderInjectionAction)
                linkingWebViewClient.trackService.send(Track("Order Script Injection Completed"))
            }

            /**
             * Returns as soon as the script is queued, not when it finishes. Completion is
             * reported later through the callback, and the scope is not used. If the web view is
             * null, nothing runs and no completion is tracked.
             */
            suspend fun invokeScope(scope: CoroutineScope) {
                linkingWebViewClient.webView?.evaluateJavascript(script) {
                    logInjectionCompleted(linkingWebViewClient, it)
                }
            }
        }

        object OrderLocateAction : () -> String {
            override fun invoke(): String {
                return "start locating orders action"
            }
        }

        class OrderLocateFailureLog(private val e: Throwable) : () -> Throwable {
            override fun invoke(): Throwable {
                return e
            }
        }

        class OrderLocateThrowableLog(private val e: Throwable) : () -> Throwable {
            override fun invoke(): Throwable {
                return e
            }
        }

        class OrderAccountNotFoundError(private val linkingWebViewClient: LinkingWebViewClient) {
            /**
             * Code 1003 means the account lookup failed. The message includes the configured
             * retailer id that had no match.
             */
            suspend operator fun invoke(): AccountLinkingException {
                return AccountLinkingException(
                    1003,
                    "orders unable to find account by retailer id ${linkingWebViewClient.configuration.retailer.retailerId}",
                    linkingWebViewClient.configuration.uuid
                )
            }
        }

        object OrderCacheNotConfiguredLog : () -> String {
            override fun invoke(): String {
                return "Log order cache not configured"
            }
        }

        class OrderCacheLog(private val enabled: Boolean) : () -> String {
            override fun invoke(): String {
                return "Log Order Cache $enabled"
            }
        }

        /**
         * The number is printed as given, with no range check.
         */
        class OrderLocateStartLog(private val number: Int) : () -> String {
            override fun invoke(): String {
                return "start locating orders $number"
            }
        }
    }

    object OrderDetailsLookup {

        object OrderDetailsAction : () -> String {
            override fun invoke(): String {
                return "order details action"
            }
        }

        class OrderLookupLog(private val orderId: String) : () -> String {
            override fun invoke(): String {
                return "looking for order details $orderId"
            }
        }

        class OrderDetailsCoreMissingError(private val linkingWebViewClient: LinkingWebViewClient) {
            suspend operator fun invoke(): AccountLinkingException {
                return AccountLinkingException(
                    1007,
                    "order details unable to find core javascript",
                    linkingWebViewClient.configuration.uuid
                )
            }
        }


        class OrderDetailsScriptInjection(
            private val linkingWebViewClient: LinkingWebViewClient,
            private val script: String
        ) {

            object OrderDetailsScriptAction : () -> String {
                override fun invoke(): String {
                    return "order details script injection"
                }
            }

            private fun logEvaluation(result: String) {
                LogcatManager.event().debug(OrderDetailsScriptAction)
            }

            /**
             * Same fire-and-forget injection as the orders script, but only a debug log is written
             * when it finishes. No tracking event is sent.
             */
            suspend fun invokeScope(scope: CoroutineScope) {
                linkingWebViewClient.webView?.evaluateJavascript(script) {
                    logEvaluation(it)
                }
            }
        }
    }

    // Routes every connection through the single configured web proxy.
    class WebProxySelector(
        private val proxy: WebProxy?,
    ) : ProxySelector() {

        override fun select(uri: URI?): List<Proxy> {
            // Builds a one-element list on every call, whatever the URI, including a null one, so
            // all traffic goes through the configured proxy. A null proxy is still passed to
            // toProxy, and whatever it maps to is the only entry.
            val proxies = listOf(proxy.toProxy())
            LogcatManager.event().debug { "Proxy Select $proxies" }
            return proxies
        }

        /**
         * Only logs the failure. No other proxy is tried and nothing is marked as bad, so the next
         * select call returns the same proxy.
         */
        override fun connectFailed(uri: URI?, sa: SocketAddress?, ioe: IOException?) {
            LogcatManager.event().debug { "Connection Failed Uri: $uri : Socket Address: $sa" }
            // The exception is logged only when one is supplied. The URI and address line is
            // written either way.
            if (ioe != null) {
                LogcatManager.event().exception { ioe }
            }
        }

    }
}
