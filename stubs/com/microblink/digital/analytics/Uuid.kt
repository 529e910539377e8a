// Stand-in for the maker's analytics library (com.microblink.digital.analytics.Uuid): the id of
// the user's install that every event carries.
package com.microblink.digital.analytics

data class Uuid(val value: String)
