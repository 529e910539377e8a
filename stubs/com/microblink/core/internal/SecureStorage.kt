// Stand-in for the maker's core library (com.microblink.core.internal.SecureStorage): a named store.
package com.microblink.core.internal

import android.content.Context
import android.content.SharedPreferences

interface SecureStorage {
    fun storage(context: Context, name: String, encrypted: Boolean = true): SharedPreferences
}
