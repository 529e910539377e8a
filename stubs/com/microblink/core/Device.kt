// Stand-in for the maker's core library (com.microblink.core.DeviceState / DeviceStateManager,
// ProcessorUtils): a snapshot of the device facts, and the processor check for the native library.
package com.microblink.core

import android.os.Build
import java.util.Locale
import java.util.TimeZone

data class DeviceState(
    val manufacturer: String?,
    val model: String?,
    val osVersion: String?,
    val apiLevel: Int,
    val locale: String,
    val timeZone: String
)

object DeviceStateManager {

    @JvmStatic
    fun get(): DeviceState? = DeviceState(
        Build.MANUFACTURER, Build.MODEL, Build.VERSION.RELEASE, Build.VERSION.SDK_INT,
        Locale.getDefault().toLanguageTag(), TimeZone.getDefault().id
    )
}

object ProcessorUtils {

    private val ABIS = setOf("arm64-v8a", "armeabi-v7a", "x86", "x86_64")

    @JvmStatic
    fun isProcessorCompatible(): Boolean = Build.SUPPORTED_ABIS.orEmpty().any { it in ABIS }
}
