/*
 * Wraps a core-script result as a function object that returns its status message when invoked.
 */
package com.microblink.linking

import com.microblink.linking.web.CoreScript
import com.microblink.linking.internal.Results

internal class ScriptsStatusLogger(val results: Results<CoreScript>) : () -> String {
    override fun invoke(): String {
        return "orders scripts status $results"
    }
}
