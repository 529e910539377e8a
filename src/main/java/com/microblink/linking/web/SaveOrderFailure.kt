/*
 * Returns the caught throwable unchanged; the repository's saveOrder hands it to
 * event().exception.
 */
package com.microblink.linking.web

internal class SaveOrderFailure(private val throwable: Throwable) : () -> Throwable {

    override fun invoke(): Throwable {
        return throwable
    }

}
