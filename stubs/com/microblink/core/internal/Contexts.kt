// Stand-in for the maker's core library (com.microblink.core.internal.Contexts): the application's
// manifest meta-data.
package com.microblink.core.internal

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Bundle

object Contexts {
    /** An application without meta-data gets an empty bundle, so readers need no null check. */
    fun applicationInfoWithMetaData(context: Context): ApplicationInfo =
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .apply { if (metaData == null) metaData = Bundle() }
}
