// Stand-in for the maker's analytics library (com.microblink.digital.analytics.VerifyAccountOperation):
// the start and the updates of one account verification.
package com.microblink.digital.analytics

sealed class VerifyAccountOperation {
    data class Create(
        val id: String,
        val sessionId: String,
        val retailer: Int,
        val ota: String,
        val occurredAt: Long,
        val userLinkedAccountId: String,
        val successfullyVerified: Boolean,
    ) : VerifyAccountOperation()

    data class Update(
        val id: String,
        val sessionId: String,
        val occurredAt: Long,
        val successfullyVerified: Boolean,
    ) : VerifyAccountOperation()
}
