// Stand-in for the maker's core library (com.microblink.core.internal.ExecutorSupplier): the shared
// executor for blocking work.
package com.microblink.core.internal

import java.util.concurrent.Executor
import java.util.concurrent.Executors

class ExecutorSupplier private constructor() {
    private val io: Executor = Executors.newCachedThreadPool()

    fun io(): Executor = io

    companion object {
        private val shared by lazy { ExecutorSupplier() }

        @JvmStatic
        fun getInstance(): ExecutorSupplier = shared
    }
}
