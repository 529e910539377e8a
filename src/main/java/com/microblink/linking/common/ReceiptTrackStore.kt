package com.microblink.linking.common

import android.content.Context
import com.microblink.linking.internal.SecureStore
import com.microblink.linking.internal.Sdk

/**
 * The tracked entries, each kept as its raw JSON under its tracking key.
 */
internal class ReceiptTrackStore(context: Context, sdk: Sdk) {

    private val prefs = SecureStore(sdk).storage(context, "LinkingReceiptTracks")

    fun insert(item: TrackingItem) {
        // commit writes synchronously and returns false on failure, which check turns into
        // IllegalStateException. An existing key is overwritten.
        check(prefs.edit().putString(item.key, item.raw).commit()) { "track ${item.key} not stored" }
    }
}
