/*
 * Supplies three token strings, for scripts, Amazon and storage, by calling native functions. Each
 * override catches any failure, reports it through events and returns an empty string instead of
 * throwing.
 */
package com.microblink.linking.internal

import androidx.annotation.Keep
import com.microblink.core.Events

@Keep
internal class LinkingSdk(private val events: Events = Events.NONE) : Sdk() {
    /**
     * The native library has to be loaded before any of the external functions below can be linked
     * and called.
     */
    init { NativeLibraryLoader.loadNativeLibrary() }

    private external fun storage(): String
    private external fun amazon(): String
    private external fun scripts(): String

    override fun scriptsToken(): String {
        return try { scripts() } catch (e: Throwable) {
            events.throwable { e }
            ""
        }
    }

    override fun amazonToken(): String {
        return try {
            amazon()
        } catch (e: Throwable) {
            events.throwable { e }
            ""
        }
    }

    override fun storageToken(): String {
        return try {
            storage()
        } catch (e: Throwable) {
            events.throwable { e }
            ""
        }
    }

}
