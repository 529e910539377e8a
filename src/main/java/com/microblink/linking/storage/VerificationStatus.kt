package com.microblink.linking.storage

import androidx.annotation.Keep

/**
 * Stored with an identity by constant name; an identity without one has not been verified yet.
 */
@Keep
enum class VerificationStatus {
    VERIFIED
}
