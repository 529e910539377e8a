package com.microblink.linking

import com.microblink.linking.web.CoreScript as OrderRequest
import com.microblink.linking.internal.Results

/**
 * A lazy message producer, so the status string is built only when the logger actually evaluates
 * it.
 */
internal class ScriptsStatusLogger(val results: Results<OrderRequest>) : () -> String {
    override fun invoke(): String {
        return "orders scripts status $results"
    }
}
