package com.microblink.linking

import android.webkit.WebView

import androidx.annotation.Keep

/**
 * Indicates that the linking flow has encountered some sort of problem.
 *
 * Carries an optional [code], a string [uuid], and the WebView [view] which the
 * HTML page was rendered in.
 */
@Keep
class AccountLinkingException(
    @get:JvmName("code")
    val code: Int?,
    message: String? = "",
    @get:JvmName("uuid")
    val uuid: String? = null,
    @get:JvmName("view")
    val view: WebView? = null,
) : Exception(message) {

    /**
     * Unlike Account, this prints every field, including the WebView's own toString and the
     * message, which may be null.
     */
    override fun toString(): String {
        return "AccountLinkingException(code=$code, uuid=$uuid, view=$view, message=$message)"
    }
}
