// Stand-in for the maker's core library (com.microblink.core.internal.WebCookiesManager): the web
// views' cookies over android.webkit.CookieManager. `add` records each origin a retailer's pages
// request (kept in SharedPreferences); `remove` expires the cookies of a retailer url and of the
// origins recorded with it, except the urls to skip, plus the named extra (url, cookie) pairs.
package com.microblink.core.internal

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.webkit.CookieManager
import com.microblink.logcat.LogEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

object WebCookiesManager {

    interface Cookie {
        suspend fun add(retailerName: String, uri: Uri)

        fun remove(url: String, urlsToSkip: Set<String>, additional: List<Pair<String, String>>?): Flow<Boolean>

        fun removeAll(): Flow<Boolean>

        fun flush()
    }

    fun get(context: Context, log: LogEvent): Cookie =
        WebCookies(context.applicationContext.getSharedPreferences("com.microblink.core.cookies", Context.MODE_PRIVATE), log)

    private const val EXPIRED = "Expires=Thu, 01 Jan 1970 00:00:00 GMT"

    private class WebCookies(private val prefs: SharedPreferences, private val log: LogEvent) : Cookie {

        override suspend fun add(retailerName: String, uri: Uri) {
            val origin = origin(uri.toString()) ?: return
            synchronized(prefs) {
                val origins = prefs.getStringSet(retailerName, emptySet()).orEmpty()
                if (origin !in origins) prefs.edit().putStringSet(retailerName, origins + origin).apply()
            }
        }

        override fun remove(
            url: String,
            urlsToSkip: Set<String>,
            additional: List<Pair<String, String>>?
        ): Flow<Boolean> = flow {
            val manager = CookieManager.getInstance()
            val skip = urlsToSkip.mapNotNull { host(it) }.toSet()
            val host = host(url)
            val recorded = synchronized(prefs) {
                prefs.all.values.filterIsInstance<Set<*>>().filter { set -> set.any { host(it.toString()) == host } }
                    .flatten().map { it.toString() }
            }
            var removed = false
            (listOfNotNull(origin(url)) + recorded).distinct().filter { host(it) !in skip }.forEach { target ->
                manager.getCookie(target)?.split(';')?.forEach { pair ->
                    removed = expire(manager, target, pair.substringBefore('=').trim()) || removed
                }
            }
            additional?.forEach { (cookieUrl, cookie) ->
                removed = expire(manager, cookieUrl, cookie.substringBefore('=').trim()) || removed
            }
            log.debug { "cookies removed for $url: $removed" }
            emit(removed)
        }

        @Suppress("DEPRECATION")
        override fun removeAll(): Flow<Boolean> = flow {
            val manager = CookieManager.getInstance()
            val had = manager.hasCookies()
            manager.removeAllCookie()
            synchronized(prefs) { prefs.edit().clear().apply() }
            log.debug { "all cookies removed: $had" }
            emit(had)
        }

        override fun flush() = CookieManager.getInstance().flush()

        private fun expire(manager: CookieManager, url: String, name: String): Boolean {
            if (name.isEmpty()) return false
            manager.setCookie(url, "$name=")
            manager.setCookie(url, "$name=; $EXPIRED")
            manager.setCookie(url, "$name=; Path=/; $EXPIRED")
            Uri.parse(url).host?.let { manager.setCookie(url, "$name=; Domain=$it; Path=/; $EXPIRED") }
            return true
        }

        private fun origin(url: String): String? =
            Uri.parse(url).let { u -> if (u.scheme == null || u.host == null) null else "${u.scheme}://${u.host}" }

        private fun host(url: String): String? = Uri.parse(url).host ?: url.takeIf { it.isNotBlank() }
    }
}
