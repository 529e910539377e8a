// Stand-in for the maker's core library (com.microblink.core.internal.EncryptedSharedPreferences):
// the named store. This stand-in does not encrypt; the token only names the store's owner.
package com.microblink.core.internal

import android.content.Context
import android.content.SharedPreferences

object EncryptedSharedPreferences {
    @Suppress("UNUSED_PARAMETER")
    fun create(context: Context, name: String, token: String): SharedPreferences =
        context.getSharedPreferences(name, Context.MODE_PRIVATE)
}
