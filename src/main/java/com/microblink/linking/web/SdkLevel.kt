package com.microblink.linking.web

import android.os.Build

// Helper functions for calculating SDK level compatibility

/**
 * @return true if device supports Android Oreo (8.0) or newer, false otherwise.
 */
fun supportsOreo() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O

/**
 * @return true if device supports Android Nougat (7.0) or newer, false otherwise.
 */
fun supportsNougat() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
