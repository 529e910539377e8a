// Stand-in for the maker's core library (com.microblink.core.internal.PricingUtils): price checks.
package com.microblink.core.internal

object PricingUtils {
    /** A usable price is a finite, non-negative number. */
    fun valid(price: Float): Boolean = price.isFinite() && price >= 0f
}
