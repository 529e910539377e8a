/*
 * Message suppliers for the orders flow's log lines. Each object or class builds its text only
 * when invoked, from the error, failure, page number or id it was given.
 */
package com.microblink.linking

internal class FailureCallbackLog(private val error: AccountLinkingException) : () -> String {
    override fun invoke(): String = "orders failure callback $error"
}

internal class FailureLog(private val error: AccountLinkingException) : () -> String {
    override fun invoke(): String = "orders scripts failure $error"
}

internal class OrdersFailureLog(private val error: AccountLinkingException) : () -> String {
    override fun invoke(): String = "orders failure is non recoverable $error"
}

/**
 * The three closed-channel messages tell apart what was dropped: empty orders, a page of orders,
 * or an empty last page.
 */
internal object ChannelClosedLog : () -> String {
    override fun invoke(): String = "orders channel closed, empty orders not sent"
}

internal object ChannelClosedWithPageLog : () -> String {
    override fun invoke(): String = "orders channel closed, page not sent"
}

internal object ChannelClosedLastPageLog : () -> String {
    override fun invoke(): String = "orders channel closed, empty page not sent"
}

/**
 * These three report only the failure's message, which may be null and then prints as "null".
 */
internal class ChannelFailureLog(private val failure: Throwable) : () -> String {
    override fun invoke(): String = "failed to send empty orders: ${failure.message}"
}

internal class ChannelFailureWithPageLog(private val failure: Throwable) : () -> String {
    override fun invoke(): String = "failed to send orders page: ${failure.message}"
}

internal class ChannelFailureLastPageLog(private val failure: Throwable) : () -> String {
    override fun invoke(): String = "failed to send empty orders page: ${failure.message}"
}

internal object OrdersCompleteLog : () -> String {
    override fun invoke(): String = "last page and no orders remaining"
}

/**
 * The page number appears as passed, with no offset.
 */
internal class NextPageLog(private val page: Int) : () -> String {
    override fun invoke(): String = "requesting orders page $page"
}

/**
 * A null id prints as "null".
 */
internal class NextPageIdLog(private val id: String?) : () -> String {
    override fun invoke(): String = "next page most recent fetched order id $id"
}
