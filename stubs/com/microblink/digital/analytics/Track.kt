// Stand-in for the maker's analytics library (com.microblink.digital.analytics.Track): one event.
package com.microblink.digital.analytics

import com.google.gson.JsonObject

class Track(
    val name: String?,
    val content: JsonObject? = null,
    val bundle: String? = null,
    val ota: String? = null,
    val trackId: String? = null,
)
