/*
 * Gson-mapped configuration holding a version and a retailer list, with a lookup that matches a
 * Retailer to its entry.
 */
package com.microblink.linking.web

import com.google.gson.annotations.SerializedName
import com.microblink.linking.retailer.Retailer
import com.microblink.logcat.LogEvent

data class Configuration(
    @SerializedName("version") val version: String? = null,
    @SerializedName("retailers") val retailers: List<RetailerInfo>? = null,
) {

    fun findRetailer(type: Retailer, events: LogEvent): RetailerInfo? {
        // A retailer with a fallback is looked up by the fallback's id.
        val identifier = type.fallback?.id ?: type.id
        events.debug { "configuration find retailer: $type, id: $identifier" }
        return retailers?.find { it.retailerId == identifier }
    }
}
