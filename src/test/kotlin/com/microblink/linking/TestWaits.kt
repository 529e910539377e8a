package com.microblink.linking

import org.robolectric.shadows.ShadowLooper

/**
 * Runs the main looper and polls until the condition holds or five seconds pass.
 */
fun waitFor(condition: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + 5_000
    while (System.currentTimeMillis() < end) {
        // Idling the main looper runs work posted to it. Under Robolectric that work does not run
        // on its own, so a condition set on the main thread would never hold.
        ShadowLooper.idleMainLooper()
        if (condition()) return true
        Thread.sleep(10)
    }
    // A last check after the deadline counts a condition that came true during the final sleep.
    return condition()
}
