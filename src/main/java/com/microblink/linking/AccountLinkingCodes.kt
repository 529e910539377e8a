package com.microblink.linking

/**
 * The codes used by the custom Exceptions thrown and used by the linking & parsing flow
 */
object AccountLinkingCodes {

    /**
     * Missing credentials for linking an account
     */
    const val MISSING_CREDENTIALS = 1003

    /**
     * Indicates that verification is needed to finish the linking flow.
     */
    const val VERIFICATION_NEEDED = 1004

    /**
     * Indicates that the JavaScript returned invalid data.
     */
    const val JS_INVALID_DATA = 1005

    /**
     * Indicates that the JavaScript core failed to load.
     */
    const val JS_CORE_LOAD_FAILURE = 1007

    /**
     * Indicates that the user has finished the necessary input steps of the flow.
     */
    const val USER_INPUT_COMPLETED = 1008

    /**
     * An internal error has occurred.
     */
    const val INTERNAL_ERROR = 1009

    /**
     * Indicates a parsing failure.
     */
    const val PARSING_FAILURE = 1050

    /**
     * Indicates that the user has entered wrong or invalid credentials.
     */
    const val INVALID_CREDENTIALS = 1051

    /**
     * Indicates that the retailer is not supported.
     */
    const val UNSUPPORTED_RETAILER = 1052
}
