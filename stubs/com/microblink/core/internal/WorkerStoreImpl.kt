// Stand-in for the maker's core library (com.microblink.core.internal.WorkerStoreImpl): the key -> JSON
// store through which payloads are handed to background workers, kept in the given secure storage
// under the store name `prefix`.
package com.microblink.core.internal

import android.content.Context
import android.content.SharedPreferences

class WorkerStoreImpl(context: Context, storage: SecureStorage, prefix: String) {
    private val prefs: SharedPreferences = storage.storage(context, prefix)

    fun save(key: String, data: String): Boolean = prefs.edit().putString(key, data).commit()

    fun data(key: String): String? = prefs.getString(key, null)

    fun delete(key: String): Boolean = prefs.edit().remove(key).commit()
}
