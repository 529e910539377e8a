// Stand-in for androidx.work.ListenableWorker (not served here): the base of a worker, with the
// application context, the parameters and the Result of a run.
package androidx.work

import android.content.Context

abstract class ListenableWorker(context: Context, private val workerParameters: WorkerParameters) {

    val applicationContext: Context = context.applicationContext

    val inputData: Data get() = workerParameters.inputData

    /**
     * These Results carry no output Data, unlike WorkManager's.
     */
    sealed class Result {
        data object Success : Result()
        data object Failure : Result()
        data object Retry : Result()

        companion object {
            @JvmStatic fun success(): Result = Success
            @JvmStatic fun failure(): Result = Failure
            @JvmStatic fun retry(): Result = Retry
        }
    }
}
