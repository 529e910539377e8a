/*
 * Builds the Gson JsonObject payloads of tracking events. The object's helpers each fill a fresh
 * object, or a given one, with a few properties, and the top-level functions add an optional url
 * on top of messageJson for call sites that hold only a message string.
 */
package com.microblink.linking.web

import com.google.gson.JsonObject
import com.microblink.linking.internal.WebLinkingConfig

/**
 * The JSON contents of the session's tracking events.
 */
internal object JsonPayloads {

    /**
     * Writes six configuration fields into json and returns that same object. A caller can pass an
     * existing object to merge into; otherwise a new one is filled.
     */
    fun addConfigProperties(configuration: WebLinkingConfig, json: JsonObject = JsonObject()): JsonObject = json.apply {
        addProperty("retailerId", configuration.retailer.id)
        addProperty("countryCode", configuration.countryCode)
        addProperty("latestOrdersOnly", configuration.latestOrdersOnly)
        addProperty("webNavigationEnabled", configuration.webNavigationEnabled)
        addProperty("nativeCacheEnabled", configuration.nativeCacheEnabled)
        addProperty("forceInterceptBrowserRequests", configuration.forceInterceptBrowserRequests)
    }

    fun cutOffDayJson(days: Long?) = JsonObject().apply { addProperty("orderDayCutoff", days) }

    fun sizeJson(size: Int?) = JsonObject().apply { addProperty("size", size) }

    fun codeJson(code: Int?) = JsonObject().apply { addProperty("code", code) }

    /**
     * Starts from codeJson, so the result always holds a code key next to the message, even when
     * both are null.
     */
    fun messageJson(message: String?, code: Int?) = codeJson(code).apply { addProperty("message", message) }
}

/**
 * A tracking payload with a message, and the code or the url when given.
 */
internal fun messageJson(message: String?, code: Int? = null, url: String? = null): JsonObject =
    JsonPayloads.messageJson(message, code).apply { url?.let { addProperty("url", it) } }

internal fun String?.messageJson() = messageJson(this)

/**
 * Same as messageJson with only the url named, so code stays null.
 */
internal fun String?.toTrackProperties(url: String?) = messageJson(this, url = url)
