/*
 * Callback through which analytics events are handed to a receiver.
 */
package com.microblink.linking.web

interface AnalyticsListener {
    fun report(analytics: Analytics)
}
