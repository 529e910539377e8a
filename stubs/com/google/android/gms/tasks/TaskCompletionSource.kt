// Stand-in for com.google.android.gms.tasks.TaskCompletionSource: completes its Task once, thread-safely.
package com.google.android.gms.tasks

import java.util.concurrent.Executor

class TaskCompletionSource<TResult> {
    private val impl = CompletableTask<TResult>()

    val task: Task<TResult> get() = impl

    fun setResult(result: TResult) = check(trySetResult(result)) { "Task is already complete" }

    fun setException(e: Exception) = check(trySetException(e)) { "Task is already complete" }

    fun trySetResult(result: TResult): Boolean = impl.complete(result, null)

    fun trySetException(e: Exception): Boolean = impl.complete(null, e)
}

private class CompletableTask<T> : Task<T>() {
    private val lock = Any()
    private var done = false
    private var value: T? = null
    private var error: Exception? = null
    private val listeners = ArrayList<() -> Unit>()

    override val isComplete get() = synchronized(lock) { done }
    override val isSuccessful get() = synchronized(lock) { done && error == null }
    /**
     * Always false, since this stub has no way to cancel a task, unlike Play services tasks.
     */
    override val isCanceled get() = false
    override val exception get() = synchronized(lock) { error }

    @Suppress("UNCHECKED_CAST")
    override val result: T
        get() = synchronized(lock) {
            check(done) { "Task is not yet complete" }
            error?.let { throw RuntimeExecutionException(it) }
            value as T
        }

    fun complete(result: T?, e: Exception?): Boolean {
        val pending = synchronized(lock) {
            if (done) return false
            done = true
            value = result
            error = e
            listeners.toList().also { listeners.clear() }
        }
        pending.forEach { it() }
        return true
    }

    /**
     * Listeners run inline, on the completing thread or at once when already done, whereas Play
     * services runs listeners added without an executor on the main thread.
     */
    private fun listen(listener: () -> Unit): Task<T> {
        val now = synchronized(lock) { done || !listeners.add(listener) }
        if (now) listener()
        return this
    }

    override fun addOnSuccessListener(listener: OnSuccessListener<in T>) =
        listen { if (isSuccessful) listener.onSuccess(result) }

    override fun addOnFailureListener(listener: OnFailureListener) = listen { exception?.let(listener::onFailure) }

    override fun addOnCompleteListener(listener: OnCompleteListener<T>) = listen { listener.onComplete(this) }

    override fun addOnCompleteListener(executor: Executor, listener: OnCompleteListener<T>) =
        listen { executor.execute { listener.onComplete(this) } }
}
