// Stand-in for androidx.webkit.WebViewClientCompat (not served here). It redeclares no
// WebViewClient method, so subclasses may override them with nullable or non-null parameters.
// onReceivedError with WebResourceErrorCompat is overridden only by an older web client of the tree.
package androidx.webkit

import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

open class WebViewClientCompat : WebViewClient() {
    open fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceErrorCompat) {}
}

class WebResourceErrorCompat(val errorCode: Int, val description: CharSequence) {
    override fun toString() = "$errorCode $description"
}
