// Stand-in for the maker's core library (com.microblink.core.internal.Devices): a stable id of this
// installation, made once and kept in SharedPreferences.
package com.microblink.core.internal

import android.content.Context
import java.util.UUID

object Devices {
    @Synchronized
    fun idfv(context: Context): String {
        val prefs = context.getSharedPreferences("com.microblink.core.devices", Context.MODE_PRIVATE)
        return prefs.getString("idfv", null) ?: UUID.randomUUID().toString().also {
            prefs.edit().putString("idfv", it).commit()
        }
    }
}
