package com.microblink.linking.storage

import android.content.Context
import com.microblink.core.internal.SerializationUtils
import com.microblink.linking.internal.Identity
import com.microblink.linking.web.ProfilesStorageLoader
import kotlinx.coroutines.CoroutineScope

/**
 * Reads and rewrites the identities of the "Profiles" store that AccountStore keeps, one JSON
 * identity under each retailer id.
 */
internal class IdentityUpdater(private val context: Context, private val scope: CoroutineScope) {

    /**
     * A new loader loads the store on every call; nothing is cached in this class.
     */
    private suspend fun prefs() = ProfilesStorageLoader(context).loadProfilePrefs(scope)

    // Entries that cannot be parsed are skipped; AccountStore deletes them when it reads them.
    suspend fun fetchIdentities(): List<Identity>? = prefs().all.values.mapNotNull {
        // A value that is not a String throws inside runCatching and is skipped, the same as
        // unparseable JSON.
        runCatching { SerializationUtils.gson.fromJson(it as String, Identity::class.java) }.getOrNull()
    }

    suspend fun updateIdentity(key: String, identity: Identity): Result<Unit> = runCatching {
        // commit() is synchronous and returns false on failure; check turns that into a failed
        // Result naming the key.
        check(prefs().edit().putString(key, SerializationUtils.gson.toJson(identity)).commit()) { "identity $key not saved" }
    }
}
