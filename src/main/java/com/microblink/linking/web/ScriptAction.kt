/*
 * Holds the settings passed to a page script and renders them as a JavaScript statement. Gson
 * writes each field under its SerializedName key, and toScript wraps the resulting JSON object in
 * a variable declaration so the settings can be injected into a page.
 */
package com.microblink.linking.web

import com.google.gson.annotations.SerializedName
import com.microblink.core.DeviceState
import com.microblink.core.internal.SerializationUtils

/**
 * Only action has no default. countryCode defaults to US and logging defaults to false, so both
 * carry values even when callers set nothing.
 */
internal data class ScriptAction(
    @SerializedName("action") val action: String,
    @SerializedName("orderPageIndex") val orderPageIndex: Int? = null,
    @SerializedName("orderDayCutoff") val orderDayCutoff: Long? = null,
    @SerializedName("mostRecentFetchedOrderId") val mostRecentFetchedOrderId: String? = null,
    @SerializedName("isLoggingEnabled") val logging: Boolean = false,
    @SerializedName("returnLatestOrdersOnly") val latestOrdersOnly: Boolean? = null,
    @SerializedName("fetchedOrders") val fetchedOrders: String? = null,
    @SerializedName("countryCode") val countryCode: String = "US",
    @SerializedName("sdk") val sdk: String? = null,
    @SerializedName("isWebNavigationEnabled") val webNavigationEnabled: Boolean? = null,
    @SerializedName("isNativeCacheEnabled") val nativeCacheEnabled: Boolean? = null,
    @SerializedName("client") val clientId: String? = null,
    @SerializedName("device") val deviceId: String? = null,
    @SerializedName("deviceState") val deviceState: DeviceState? = null,
    @SerializedName("isUserAuthentication") val isUserAuthentication: Boolean? = null,
    @SerializedName("isReauthEnabled") val isReauthEnabled: Boolean? = null
) {
    /**
     * Produces one statement of the form var brajs = {...}; so the page script can read the
     * settings from the brajs variable after it is evaluated.
     */
    fun toScript() = "var brajs = ${SerializationUtils.gson.toJson(this)};"
}
