package com.microblink.linking.internal

import androidx.annotation.Keep

/**
 * Provides an identity type.
 */
@Keep
enum class IdentityType {
    /**
     * Serialized by constant name, so renaming one breaks stored or sent identities.
     */
    HOST,
    WEB,
    NONE
}
