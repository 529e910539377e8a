// Stand-in for the maker's core library (com.microblink.core.internal.toParameters): the form fields
// that log a product-intel lookup against the scan it belongs to.
package com.microblink.core.internal

import com.microblink.core.internal.services.LookupResponse

fun LookupResponse.toParameters(blinkScanId: String): Map<String, String> = mapOf(
    "blink_receipt_id" to blinkScanId,
    "results" to SerializationUtils.gson.toJson(data()?.results().orEmpty()),
)
