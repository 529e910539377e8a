/*
 * Loads the account-linking native library and remembers the outcome in shared state. A successful
 * load is done once per process. After a failure the error is stored and the load is tried again
 * on the next call, because the loaded flag stays false.
 */
package com.microblink.linking.internal

import androidx.annotation.Keep
import com.microblink.core.ProcessorUtils

@Keep
internal object NativeLibraryLoader {

    @JvmStatic
    private var nativeLibraryLoaded = false
    @JvmStatic
    private var nativeLibraryLoadError: Error? = null

    @JvmStatic
    private val libraries = arrayOf("BlinkReceiptAccountLinking")

    @JvmStatic
    fun loadNativeLibrary(): Boolean {
        if (!nativeLibraryLoaded) {
            try {
                // An incompatible processor is raised as a link error so that the catch below
                // stores it like any other failed load.
                if (!ProcessorUtils.isProcessorCompatible()) {
                    throw UnsatisfiedLinkError("Incompatible CPU!")
                }
                for (library in libraries) {
                    System.loadLibrary(library)
                }
                nativeLibraryLoaded = true
            } catch (e: Error) {
                nativeLibraryLoaded = false
                nativeLibraryLoadError = e
            }
        }
        return nativeLibraryLoaded
    }

    fun ensureNativeLibraryLoaded() {
        if (loadNativeLibrary().not()) {
            throw nativeLibraryLoadError ?: RuntimeException("Native library is not loaded")
        }
    }
}
