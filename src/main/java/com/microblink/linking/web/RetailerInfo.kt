/*
 * Gson model of one retailer entry; the JSON keys map to renamed properties, and every field
 * defaults to null when its key is absent.
 */
package com.microblink.linking.web

import com.google.gson.annotations.SerializedName

data class RetailerInfo(
    @SerializedName("id") val retailerId: Int? = null,
    @SerializedName("file") val fileName: String? = null,
    @SerializedName("name") val retailerName: String? = null,
    @SerializedName("sdk_version") val sdkVersion: String? = null,
    @SerializedName("config") val config: RetailerConfig? = null
)
