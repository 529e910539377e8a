package com.microblink.linking.web

/**
 * Null and unlisted codes, including 1007, all map to 1009.
 */
internal fun Int?.mapErrorCode(): Int {
    return when (this) {
        1004 -> 1004
        1008 -> 1008
        1003 -> 1003
        1007 -> 1009
        1021 -> 1050
        401 -> 1051
        else -> 1009
    }
}
