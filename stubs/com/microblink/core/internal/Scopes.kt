// Stand-in for the maker's core library (com.microblink.core.internal.Scopes): the process-wide
// coroutine scope.
package com.microblink.core.internal

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

object Scopes {
    val applicationScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
}
