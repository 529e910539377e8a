// Stand-in for androidx.webkit.WebViewCompat (not served here): the current WebView package.
package androidx.webkit

import android.content.Context
import android.content.pm.PackageInfo
import android.os.Build
import android.webkit.WebView

object WebViewCompat {
    /**
     * Below API 26 this gives null, where the library still looks the package up.
     */
    @JvmStatic
    fun getCurrentWebViewPackage(context: Context): PackageInfo? =
        if (Build.VERSION.SDK_INT >= 26) WebView.getCurrentWebViewPackage() else null
}
