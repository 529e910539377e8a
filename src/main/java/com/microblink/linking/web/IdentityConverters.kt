/*
 * Converts stored identities to accounts and back, checking that the credentials each identity
 * type needs are present.
 */
package com.microblink.linking.web

import com.microblink.linking.Account
import com.microblink.linking.Credentials
import com.microblink.linking.internal.Identity
import com.microblink.linking.internal.IdentityType

fun Identity.toAccount(): Account {
    // A null type is the legacy case, which needs both username and password just like HOST; an
    // empty string counts as missing.
    val credentials = when (type) {
        null -> {
            // Legacy case
            if (username.isNullOrEmpty()) {
                throw IllegalStateException("username can't be empty when converting an account (legacy).")
            }
            if (password.isNullOrEmpty()) {
                throw IllegalStateException("password can't be empty when converting an account (legacy).")
            }
            Credentials.Password(
                username = username,
                password = password,
            )
        }

        // WEB identities keep only the username, so the account gets an empty password, and
        // converting it back yields a blank password rather than null.
        IdentityType.WEB -> {
            if (username.isNullOrEmpty()) {
                throw IllegalStateException("username can't be empty when converting an account (web).")
            }
            Credentials.Password(
                username = username,
                password = "",
            )
        }

        IdentityType.HOST -> {
            if (username.isNullOrEmpty()) {
                throw IllegalStateException("username can't be empty (host).")
            }
            if (password.isNullOrEmpty()) {
                throw IllegalStateException("password can't be empty (host).")
            }
            Credentials.Password(
                username = username,
                password = password,
            )
        }

        // NONE ignores any username or password set on the identity.
        IdentityType.NONE -> {
            Credentials.None
        }
    }
    return Account(
        retailerId = retailer,
        credentials = credentials,
    )
}

/**
 * The type argument only matters for password credentials; Credentials.None always maps to NONE.
 */
@Throws(IllegalStateException::class)
fun Account.toIdentity(type: IdentityType): Identity =
    when (credentials) {
        Credentials.None -> Identity(retailerId, IdentityType.NONE)

        is Credentials.Password -> {
            // A password account cannot become a NONE identity, since NONE converts back to
            // Credentials.None.
            if (type == IdentityType.NONE) {
                throw IllegalStateException("can't convert account to an identity type of none (password)")
            }
            Identity(
                retailerId,
                type,
                credentials.username,
                credentials.password,
            )
        }
    }
