package com.microblink.linking.internal

import androidx.annotation.Keep
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

/**
 * Provides an authenticate user.
 *
 * @param code the response code.
 * @param message the response message.
 * @param userInfo the user information.
 */
@Keep
data class AuthenticateUser(
    @SerializedName(value = "code")
    val code: Int? = null,
    @SerializedName(value = "message")
    val message: String? = null,
    @SerializedName(value = "userInfo")
    val userInfo: JsonObject? = null
) {

    /** True when the code is 200. */
    fun success() = code == 200
}
