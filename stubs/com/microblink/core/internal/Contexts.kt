// Stand-in for the maker's core library (com.microblink.core.internal.Contexts): the application's
// manifest meta-data.
package com.microblink.core.internal

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager

object Contexts {
    /** As the platform answers it: an application without meta-data has a null `metaData`. */
    fun applicationInfoWithMetaData(context: Context): ApplicationInfo =
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
}
