// Stand-in for androidx.webkit.WebViewClientCompat (not served here). It redeclares no
// WebViewClient method, so subclasses may override them with nullable or non-null parameters.
// onReceivedErrorCompat and its two parameter types exist only for an older web client of the tree.
package androidx.webkit

import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

open class WebViewClientCompat : WebViewClient() {
    open fun onReceivedErrorCompat(view: WebView, request: WebResourceRequestCompat, error: WebResourceErrorCompat) {}
}

class WebResourceRequestCompat(val request: WebResourceRequest)

class WebResourceErrorCompat(val errorCode: Int, val description: CharSequence) {
    override fun toString() = "$errorCode $description"
}
