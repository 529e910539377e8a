// Stand-in for the maker's core library (com.microblink.core.internal.WebStorageManager): clears the
// web views' storage (local storage, databases) for all origins.
package com.microblink.core.internal

import android.webkit.WebStorage

class WebStorageManager {
    fun removeAll() = WebStorage.getInstance().deleteAllData()
}
