package com.microblink.linking.common

import android.content.Context
import com.microblink.linking.internal.SecureStore
import com.microblink.linking.internal.Sdk
import kotlinx.coroutines.CoroutineScope

/**
 * The tracking entries waiting to be moved into the track store: JSON values under keys that begin
 * with the retailer id ("<retailerId>-...").
 */
internal class TrackingRepository(context: Context, sdk: Sdk, @Suppress("UNUSED_PARAMETER") scope: CoroutineScope) {

    private val prefs = SecureStore(sdk).storage(context, "LinkingTracking")

    /**
     * Values that are not strings are dropped. An empty store yields an empty map.
     */
    fun fetchTrackingData(): Map<String, String> =
        prefs.all.mapNotNull { (key, value) -> (value as? String)?.let { key to it } }.toMap()

    fun deleteTrack(key: String) {
        // commit is synchronous; a failed write throws IllegalStateException.
        check(prefs.edit().remove(key).commit()) { "track $key not deleted" }
    }
}
