/*
 * Maps a Credentials value to an identity type, checks whether it is None, and builds the
 * JavaScript call that signs a user in through brcjs.authenticateUser.
 */
package com.microblink.linking.web

import com.microblink.linking.Credentials
import com.microblink.linking.internal.IdentityType
import com.microblink.logcat.LogEvent

internal fun Credentials.toIdentityType(): IdentityType {
    return when (this) {
        is Credentials.Password -> IdentityType.HOST
        Credentials.None -> IdentityType.NONE
    }
}

internal fun Credentials.isNone(): Boolean {
    return when (this) {
        is Credentials.Password -> false
        is Credentials.None -> true
    }
}

/**
 * Password puts both escaped values into single-quoted arguments and logs only a masked copy. None
 * passes two empty strings, and its script is logged in full because it holds no secret.
 */
internal fun Credentials.buildAuthScript(allowedChars: List<Char>?, events: LogEvent): String {
    return when (this) {
        is Credentials.Password -> {
            val username = StringEscaper.escape(value = this.username, allowedChars = allowedChars)
            val password = StringEscaper.escape(value = this.password, allowedChars = allowedChars)
            val action = "brcjs.authenticateUser('$username', '$password')"
            // credentials are masked so they never reach the log
            events.debug { "script action: brcjs.authenticateUser('***', '***')" }
            action
        }
        Credentials.None -> {
            val action = "brcjs.authenticateUser('', '')"
            events.debug { "script action: $action" }
            action
        }
    }
}
