package com.microblink.linking.internal

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.microblink.linking.storage.VerificationStatus

/**
 * Provides an identity for authentication purposes.
 *
 * @param retailer to set for the authentication.
 * @param type to set for the authentication.
 * @param username to set for the authentication.
 * @param password to set for the authentication.
 * @param status set once the account is verified (null on identities stored before verification).
 * @param metadata the analytics records the account is tied to.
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
    val password: String? = null,
    @SerializedName(value = "status")
    val status: VerificationStatus? = null,
    @SerializedName(value = "metadata")
    val metadata: AccountMetadata? = null
)
