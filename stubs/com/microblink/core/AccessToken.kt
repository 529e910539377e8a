// Stand-in for the maker's core library (com.microblink.core.AccessToken / AccessTokenManager): the
// licence token, kept in memory and persisted as JSON in SharedPreferences.
package com.microblink.core

import android.content.Context
import com.google.gson.Gson

class AccessToken(private val id: String?, private val token: String) {

    fun uid(): String? = id

    fun token(): String = token
}

class AccessTokenManager private constructor(private val context: Context) {

    private val prefs = Storage.get(context, "AccessTokenManager")

    @Volatile
    private var current: AccessToken? = null

    fun loadAccessToken() {
        current = prefs.getString(KEY, null)
            ?.let { runCatching { Gson().fromJson(it, AccessToken::class.java) }.getOrNull() }
    }

    fun hasAccessToken(): Boolean = currentAccessToken() != null

    fun currentAccessToken(): AccessToken? = current ?: run { loadAccessToken(); current }

    fun currentAccessToken(token: AccessToken?) {
        current = token
        prefs.edit().apply { if (token == null) remove(KEY) else putString(KEY, Gson().toJson(token)) }.apply()
    }

    companion object {
        private const val KEY = "accessToken"

        @Volatile
        private var instance: AccessTokenManager? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): AccessTokenManager {
            val app = context.applicationContext ?: context
            return instance?.takeIf { it.context === app } ?: AccessTokenManager(app).also { instance = it }
        }
    }
}
