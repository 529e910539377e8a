// Stand-in for the maker's analytics library (com.microblink.digital.analytics.AppSession): the
// start and the end of an app session.
package com.microblink.digital.analytics

sealed class AppSession {
    data class Create(val id: String, val startedAt: Long) : AppSession()

    data class Update(val id: String, val completed: Boolean, val endedAt: Long) : AppSession()
}
