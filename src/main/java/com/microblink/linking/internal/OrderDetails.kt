/*
 * Holds a response's status code, message, Order and optional raw userInfo JSON object.
 */
package com.microblink.linking.internal

import androidx.annotation.Keep
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

@Keep
internal data class OrderDetails (
    @SerializedName("code")
    val code: Int,
    @SerializedName("message")
    val message: String,
    @SerializedName("order")
    val order: Order,
    @SerializedName("userInfo")
    val userInfo: JsonObject? = null
) {
    /**
     * Only exactly 200 counts as success, so any other code, even another 2xx, returns false.
     */
    fun success() = code == 200
}
