// Stand-in for the maker's analytics library (com.microblink.digital.analytics.UserLinkedAccount).
package com.microblink.digital.analytics

data class UserLinkedAccount(
    val id: String,
    val retailer: Int,
    val username: String?,
    val occurredAt: Long,
    val syncAttempts: Int,
)
