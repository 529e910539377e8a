// Stand-in for the maker's core library (com.microblink.core.internal.SerializationUtils): the shared
// Gson instance.
package com.microblink.core.internal

import com.google.gson.Gson
import com.google.gson.GsonBuilder

object SerializationUtils {
    @JvmStatic
    val gson: Gson = GsonBuilder().create()
}
