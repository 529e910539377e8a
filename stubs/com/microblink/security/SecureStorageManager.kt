// Stand-in for the maker's security library (com.microblink.security.SecureStorageManager): one
// SharedPreferences file per state and name; there is no encryption to apply.
package com.microblink.security

import android.content.Context
import android.content.SharedPreferences
import com.microblink.core.internal.SecureStorage

object SecureStorageManager {

    fun storage(state: CryptoState): SecureStorage = object : SecureStorage {
        override fun storage(context: Context, name: String, encrypted: Boolean): SharedPreferences =
            context.getSharedPreferences("${state.name.lowercase()}_$name", Context.MODE_PRIVATE)
    }
}
