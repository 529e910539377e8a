/*
 * Additional order line mapped by Gson; each field is nullable and defaults to null, so any JSON
 * key may be absent.
 */
package com.microblink.linking.internal

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class OrderAdditionalLine(
    @SerializedName("type")
    val type: String? = null,
    @SerializedName("text")
    val text: String? = null,
    @SerializedName("lineNumber")
    val lineNumber: Int? = null
)
