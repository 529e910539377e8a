/*
 * Gson-mapped record of how far a sign-in got, with each field bound to a snake_case JSON key and
 * defaulting to null, so an omitted key stays unknown.
 */
package com.microblink.linking.internal

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * The sign-in steps mix Boolean flags and Long values, while alpVersion and parsingStoppedPointer
 * hold strings.
 */
@Keep
data class Metadata(
    @SerializedName("alp_version") val alpVersion: String? = null,
    @SerializedName("sign_in_page_loaded") val signInPageLoaded: Boolean? = null,
    @SerializedName("credentials_entered") val credentialsEntered: Long? = null,
    @SerializedName("sign_in_button_pressed") val signInButtonPressed: Long? = null,
    @SerializedName("invalid_credentials") val invalidCredentials: Boolean? = null,
    @SerializedName("two_factor_presented") val twoFactorPresented: Long? = null,
    @SerializedName("parsing_stopped_pointer") val parsingStoppedPointer: String? = null
)
