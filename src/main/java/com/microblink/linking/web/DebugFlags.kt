package com.microblink.linking.web

import android.os.Build

/**
 * Despite the name, this checks only the SDK level of the device.
 */
internal object DebugFlags {
    /** WebResourceRequest.isRedirect exists from Android N on. */
    fun isRedirectAvailable(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
}
