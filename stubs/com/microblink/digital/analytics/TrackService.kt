// Stand-in for the maker's analytics library (com.microblink.digital.analytics.TrackService): an
// event queue of one web session.
package com.microblink.digital.analytics

import com.google.gson.JsonObject

interface TrackService {
    fun send(track: Track)

    fun send(json: JsonObject)

    fun start()

    fun stop()

    fun flush()
}
