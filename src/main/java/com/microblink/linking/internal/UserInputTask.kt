/*
 * Acts on a user-input code reported by the retailer page. The code string is parsed to an Int. On
 * the main thread, the result either publishes failures to the client's orders and verification
 * states, removes the web view, or is only logged. Any throwable on the way, including one from a
 * non-numeric code, becomes an internal-error failure in both states.
 */
package com.microblink.linking.internal

import com.microblink.linking.AccountLinkingCodes
import com.microblink.linking.AccountLinkingException
import com.microblink.linking.web.mapErrorCode
import com.microblink.linking.web.sendTrackedException
import com.microblink.logcat.LogcatManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class UserInputTask(
    private val errorCode: String,
    private val client: LinkingWebViewClient
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope): Unit = try {
        val code = errorCode.toInt()
        // Verification needed: the orders state gets the raw code and goes through the track
        // service. The verification state gets the code after mapErrorCode and is not tracked.
        if (code == AccountLinkingCodes.VERIFICATION_NEEDED) {
            LogcatManager.event().debug(UserInputRecoverableMessage)
            // Both state writes happen on the main thread, orders before verification.
            withContext(Dispatchers.Main) {
                val message = "user input required($code)"
                client.configuration.events.exception(StringThrowableSupplier(message))
                client.ordersState.value = Results.Failure.AccountLinkingFailure(
                    client.trackService.sendTrackedException("UserInputRequiredRecoverable") {
                        AccountLinkingException(
                            code = code,
                            message = message,
                            uuid = client.configuration.uuid,
                            view = client.webView()
                        )
                    }
                )
                client.verificationState.value = Results.Failure.AccountLinkingFailure(
                    AccountLinkingException(
                        code = code.mapErrorCode(),
                        message = message,
                        uuid = client.configuration.uuid,
                        view = client.webView()
                    )
                )
            }
        } else if (code == AccountLinkingCodes.USER_INPUT_COMPLETED) {
            //user input was provided
            LogcatManager.event().debug(UserInputCompleteMessage(code))
            // Input completed: the web view removal runs on the main thread, and neither state is
            // written.
            withContext(Dispatchers.Main) {
                WebViewRemovalTask(client).runSuspend(this)
            }
        } else {
            // Any other number is only logged, with the string as received.
            LogcatManager.event().debug { "user input not required ($errorCode)" }
        }
    } catch (t: Throwable) {
        // For example, errorCode "abc" makes toInt throw, and both states then receive
        // INTERNAL_ERROR carrying that exception's message.
        LogcatManager.event().exception(ErrorProvider(t))
        withContext(Dispatchers.Main) {
            // This path uses ErrorFailure rather than AccountLinkingFailure, and only the orders
            // state is tracked.
            client.ordersState.value = Results.Failure.ErrorFailure(
                client.trackService.sendTrackedException("UserInputRequiredError") {
                    AccountLinkingException(
                        code = AccountLinkingCodes.INTERNAL_ERROR,
                        message = t.message,
                        uuid = client.configuration.uuid,
                        view = client.webView()
                    )
                }
            )
            client.verificationState.value = Results.Failure.ErrorFailure(
                AccountLinkingException(
                    code = AccountLinkingCodes.INTERNAL_ERROR,
                    message = t.message,
                    uuid = client.configuration.uuid,
                    view = client.webView()
                )
            )
        }
    }

}

private class ErrorProvider(private val error: Throwable) : () -> Throwable {

    override fun invoke(): Throwable = error

}
