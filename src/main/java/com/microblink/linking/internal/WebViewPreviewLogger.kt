/*
 * Serves as a preview callback that logs the view it receives, or a note when there is none.
 */
package com.microblink.linking.internal

import android.view.View

import com.microblink.logcat.LogcatManager

internal object WebViewPreviewLogger : (View?) -> Unit {
    override fun invoke(view: View?) {
        logPreview(view)
    }

    fun logPreview(view: View?) {
        // A null view, as PreviewDispatcher passes outside development mode, is logged with a note
        // that preview needs development mode.
        LogcatManager.event().debug { "web linking client preview ${view ?: "( preview only available in development mode)"}" }
    }
}
