package com.microblink.linking

/**
 * This class represents an account. The account must have a retailerID associated, as well as
 * [Credentials] which serve as a way to prove ownership of the account.
 */
class Account(
    @get:JvmName("retailerId")
    val retailerId: Int,
    @get:JvmName("credentials")
    val credentials: Credentials,
) {
    /**
     * Construction fails for any retailer id that RetailerIds.checkIfKnown reports as -1, so every
     * Account instance holds a supported retailer.
     */
    init {
        if (RetailerIds.checkIfKnown(retailerId) == RetailerIds.UNKNOWN_RETAILER) {
            throw IllegalStateException("$retailerId is not a supported type")
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Account

        if (retailerId != other.retailerId) return false
        if (credentials != other.credentials) return false

        return true
    }

    /**
     * Uses the same two fields as equals, so equal accounts always hash alike.
     */
    override fun hashCode(): Int {
        var result = retailerId
        result = 31 * result + credentials.hashCode()
        return result
    }

    /**
     * Only the retailer id is printed, which keeps credentials out of logs and error messages.
     */
    override fun toString(): String {
        return "Account(id=$retailerId)"
    }
}
