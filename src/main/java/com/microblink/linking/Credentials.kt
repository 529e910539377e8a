package com.microblink.linking

import androidx.annotation.Keep

@Keep
sealed class Credentials {

    /**
     * No credentials.
     */
    @Keep
    data object None : Credentials()

    /**
     * Password-based credentials.
     * @property username The username; must not be blank.
     * @property password The password.
     */
    @Keep
    data class Password(
        val username: String,
        val password: String,
    ) : Credentials() {
        /**
         * Blank includes whitespace-only names; check throws IllegalStateException, so no Password
         * ever holds a blank username.
         */
        init {
            check(username.isNotBlank()) {
                "username can't be empty"
            }
        }
    }

}
