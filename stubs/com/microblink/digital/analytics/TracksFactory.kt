// Stand-in for the maker's analytics library (com.microblink.digital.analytics.TracksFactory):
// makes a TrackService that queues events as JSON (stamped with uuid and retailer) and, on
// flush or stop, writes them to android.util.Log instead of uploading them.
package com.microblink.digital.analytics

import android.content.Context
import android.util.Log
import com.google.gson.JsonObject

object TracksFactory {
    fun create(context: Context, uuid: Uuid, retailer: String?): TrackService = LoggingTrackService(uuid, retailer)
}

class LoggingTrackService(private val uuid: Uuid, private val retailer: String?) : TrackService {
    private val queue = ArrayList<JsonObject>()
    private val flushed = ArrayList<JsonObject>()

    /** Every event flushed so far, oldest first. */
    val sent: List<JsonObject> get() = synchronized(queue) { flushed.toList() }

    override fun send(track: Track) = send(JsonObject().apply {
        addProperty("name", track.name)
        add("content", track.content)
        addProperty("bundle", track.bundle)
        addProperty("ota", track.ota)
        addProperty("trackId", track.trackId)
    })

    override fun send(json: JsonObject) {
        val event = json.deepCopy().apply {
            addProperty("uuid", uuid.value)
            addProperty("retailer", retailer)
        }
        synchronized(queue) { queue += event }
    }

    override fun start() = Unit

    override fun stop() = flush()

    override fun flush() {
        val events = synchronized(queue) { queue.toList().also { queue.clear(); flushed += it } }
        events.forEach { Log.i("Tracks", it.toString()) }
    }
}
