package com.microblink.linking.internal

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Provides an HTTP form.
 *
 * @param body the posting body.
 * @param cookie the cookie to set.
 */
@Keep
data class HttpForm(
    @SerializedName(value = "postBody")
    val body: Map<String, String>? = null,
    @SerializedName(value = "cookie")
    val cookie: String? = null
)
