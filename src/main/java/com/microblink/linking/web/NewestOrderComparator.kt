/*
 * Sorts orders newest first by each cacheObject's "date", parsed with the MM/dd/yyyy pattern;
 * getToken uses it to pick one order.
 */
package com.microblink.linking.web

import com.microblink.core.internal.DateUtils
import com.microblink.linking.internal.Order
import kotlin.comparisons.compareValues

internal class NewestOrderComparator : Comparator<Order> {

    override fun compare(o1: Order, o2: Order): Int {
        val a1 = o1.cacheObject?.get("date")?.let {
            DateUtils.parseDateTime(
                it, "MM/dd/yyyy"
            )
        }
        val a2 = o2.cacheObject?.get("date")?.let {
            DateUtils.parseDateTime(
                it, "MM/dd/yyyy"
            )
        }
        // Arguments are swapped, so a later date sorts first; orders lacking a cacheObject or
        // "date" compare as null and go last.
        return compareValues(a2, a1)
    }
}
