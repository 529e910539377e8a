package com.microblink.linking.web

/**
 * Status ranges of the replayed responses and the reason phrases of their codes.
 */
internal object HttpStatus {
    /**
     * Both ranges are inclusive, so 299 and 399 are members.
     */
    val successRange = 200..299
    val redirectRange = 300..399

    /**
     * Only these codes have a phrase; e.g. 226 lies in the success range but still gets null.
     */
    private val phrases = mapOf(
        200 to "OK", 201 to "Created", 202 to "Accepted", 203 to "Non-Authoritative Information",
        204 to "No Content", 205 to "Reset Content", 206 to "Partial Content", 300 to "Multiple Choices",
        301 to "Moved Permanently", 302 to "Found", 303 to "See Other", 304 to "Not Modified",
        307 to "Temporary Redirect", 308 to "Permanent Redirect"
    )

    /** The phrase of [code] when it lies in [range], else null. */
    fun getReasonPhrase(code: Int, range: IntRange): String? = if (code in range) phrases[code] else null
}
