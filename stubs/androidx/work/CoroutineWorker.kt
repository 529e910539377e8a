// Stand-in for androidx.work.CoroutineWorker (not served here): a worker whose work is a suspend
// function; WorkManager.enqueue runs it.
package androidx.work

import android.content.Context

abstract class CoroutineWorker(appContext: Context, params: WorkerParameters) : ListenableWorker(appContext, params) {

    abstract suspend fun doWork(): Result
}
