package com.microblink.linking.internal

/**
 * The tokens the SDK's native part holds for scripts, Amazon and the secure storage.
 */
abstract class Sdk {

    /**
     * Each token comes from a subclass; this class holds none itself.
     */
    abstract fun scriptsToken(): String

    abstract fun amazonToken(): String

    abstract fun storageToken(): String
}
