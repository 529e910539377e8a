/*
 * Gson-mapped settings for loading a web page. Every field is optional and null by default, and
 * deleteCookies uses a camel-case JSON key unlike the others.
 */
package com.microblink.linking.web

import com.google.gson.annotations.SerializedName

data class WebLoadConfig(
    @SerializedName("user_agent")
    val userAgent: String? = null,
    @SerializedName("url")
    val url: String? = null,
    @SerializedName("headers")
    val headers: Map<String, String>? = null,
    @SerializedName("html")
    val html: String? = null,
    @SerializedName("mime_type")
    val mimeType: String? = null,
    @SerializedName("encoding")
    val encoding: String? = null,
    @SerializedName("deleteCookies")
    val deleteCookies: Boolean? = null,
)
