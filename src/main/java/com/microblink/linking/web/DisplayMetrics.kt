/*
 * Turns display metrics into a Rect whose right and bottom are the pixel width and height.
 */
package com.microblink.linking.web

import android.graphics.Rect
import android.util.DisplayMetrics

internal fun DisplayMetrics.toRect(
    left: Int = 0,
    top: Int = 0,
) = Rect(left, top, widthPixels, heightPixels)
