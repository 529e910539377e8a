/*
 * Maps a nullable raw code to an AccountLinkingCodes value: three codes pass through unchanged,
 * 401 becomes INVALID_CREDENTIALS, 1021 becomes PARSING_FAILURE, and JS_CORE_LOAD_FAILURE, null or
 * any other value become INTERNAL_ERROR.
 */
package com.microblink.linking.web

import com.microblink.linking.AccountLinkingCodes

internal fun Int?.mapErrorCode(): Int {
    return when (this) {
        AccountLinkingCodes.VERIFICATION_NEEDED -> AccountLinkingCodes.VERIFICATION_NEEDED
        AccountLinkingCodes.USER_INPUT_COMPLETED -> AccountLinkingCodes.USER_INPUT_COMPLETED
        AccountLinkingCodes.MISSING_CREDENTIALS -> AccountLinkingCodes.MISSING_CREDENTIALS
        AccountLinkingCodes.JS_CORE_LOAD_FAILURE -> AccountLinkingCodes.INTERNAL_ERROR
        1021 -> AccountLinkingCodes.PARSING_FAILURE
        401 -> AccountLinkingCodes.INVALID_CREDENTIALS
        else -> AccountLinkingCodes.INTERNAL_ERROR
    }
}
