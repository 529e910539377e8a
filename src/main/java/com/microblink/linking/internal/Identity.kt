package com.microblink.linking.internal

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Provides an identity for authentication purposes.
 *
 * @param retailer to set for the authentication.
 * @param type to set for the authentication.
 * @param username to set for the authentication.
 * @param password to set for the authentication.
 */
@Keep
data class Identity(
    @SerializedName(value = "retailer")
    val retailer: Int,
    @SerializedName(value = "type")
    val type: IdentityType? = null,
    @SerializedName(value = "username")
    val username: String? = null,
    @SerializedName(value = "password")
    val password: String? = null
)
