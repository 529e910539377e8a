// Stand-in for the maker's core library (com.microblink.core.internal.PackageUtils): the host app's
// version name.
package com.microblink.core.internal

import android.content.Context

object PackageUtils {
    fun versionName(context: Context): String? =
        runCatching { context.packageManager.getPackageInfo(context.packageName, 0).versionName }.getOrNull()
}
