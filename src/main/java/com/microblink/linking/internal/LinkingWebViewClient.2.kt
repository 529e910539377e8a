package com.microblink.linking.internal

import com.google.gson.JsonObject
import com.microblink.core.internal.SerializationUtils
import com.microblink.digital.analytics.Track
import com.microblink.linking.Account
import com.microblink.linking.AccountLinkingException
import com.microblink.linking.Credentials
import com.microblink.linking.web.mapErrorCode
import com.microblink.linking.web.messageJson
import com.microblink.linking.web.parseJsonArray
import com.microblink.linking.web.replaceMatchesWithTemplate
import com.microblink.linking.web.sendTrackedException
import com.microblink.logcat.LogcatManager
import java.util.Date

internal suspend fun LinkingWebViewClient.parseEvents(events: String?) {
    try {
        val handled = events?.let { json ->
            if (configuration.development) {
                LogcatManager.event().debug { json }
            }

            // Stored credentials are removed from the events before they are tracked.
            val redacted = replaceMatchesWithTemplate(json, buildSet {
                val account = accountRepository.findAccount(configuration.retailer)
                account?.credentials()?.let { credentials ->
                    if (credentials is Credentials.Password) {
                        if (credentials.username.isNotEmpty()) {
                            add(credentials.username)
                        }
                        if (credentials.password.isNotEmpty()) {
                            add(credentials.password)
                        }
                    } else {
                        configuration.events.debug { "no credentials to redact" }
                    }
                }
            })

            // A payload not starting with '[' is parsed as a single object; an empty redacted
            // string would throw here and be reported by the outer catch.
            if (redacted.first() != '[') {
                trackService.send(
                    SerializationUtils.gson.fromJson(redacted, JsonObject::class.java).also {
                        it.addProperty("timestamp", Date().time)
                    }
                )
            } else {
                // Each array element is stamped and sent on its own, so one bad element is logged
                // and skipped without dropping the rest.
                for (element in parseJsonArray(redacted)) {
                    try {
                        element.asJsonObject?.let { item ->
                            item.addProperty("timestamp", Date().time)
                            trackService.send(item)
                        }
                    } catch (e: Throwable) {
                        LogcatManager.event().exception { e }
                    }
                }
            }
            Unit
        }

        // The let block always yields Unit, so null here only means events itself was null.
        if (handled == null) {
            trackService.send(Track("Parse Events", "Failed to parse json text".messageJson()))
        }
    } catch (e: Throwable) {
        LogcatManager.event().exception { e }
        trackService.send(Track("Parse Events", e.message.messageJson()))
    }
}

internal suspend fun LinkingWebViewClient.onGetCredentials(json: String) {
    LogcatManager.event().debug { "Received brGetCredentials callback" }

    runCatching {
        val identity = SerializationUtils.gson.fromJson(json, Identity::class.java)
        val account = accountRepository.findAccount(configuration.retailer)
        // Credentials are stored only when an account already exists for the configured retailer,
        // reusing its retailer id.
        if (account != null) {
            // A blank username or password leaves the stored account unchanged; only a complete
            // pair replaces it as web identity credentials.
            if (!identity.username.isNullOrBlank() && !identity.password.isNullOrBlank()) {
                accountRepository.storeAccount(
                    Account(account.retailerId(), Credentials.Password(identity.username, identity.password)),
                    IdentityType.WEB
                )
            } else {
                Unit
            }
        } else {
            null
        }
    }.onFailure {
        configuration.events.exception { it }
    }
}

internal fun LinkingWebViewClient.logNativeCache(name: String, data: String) {
    LogcatManager.event().debug { "cache value from get native cache $name, data: $data" }
    LogcatManager.event().debug { "native cache action" }
}

internal fun LinkingWebViewClient.injectNativeCache(script: String) {
    // With no active web view the script is skipped and nothing is tracked; tracking happens only
    // once evaluation calls back.
    activeWebView?.evaluateJavascript(script) {
        LogcatManager.event().debug { "native cache script injection" }
        trackService.send(Track("brGetNativeCache", JsonObject()))
    }
}

internal fun logOrderDetails(details: OrderDetails) {
    LogcatManager.event().debug { "order details javascript results: $details" }
}

internal suspend fun LinkingWebViewClient.failOrderDetails(details: OrderDetails) {
    // The failure is tracked first, then published as the order details state.
    orderDetailsState.value = Results.Failure.AccountLinkingFailure(
        sendTrackedException(trackService, "OrderDetails") {
            AccountLinkingException(
                mapErrorCode(details.code),
                details.message,
                configuration.uuid,
                webView()
            )
        }
    )
}
