// Stand-in for androidx.work.WorkManager (not served here): enqueue really runs the worker, built
// through its (Context, WorkerParameters) constructor, on Dispatchers.IO; a Result.retry() runs it
// again, at most MAX_RETRIES times and without the backoff wait; constraints are not watched.
// In a chain (beginWith(..).then(..).enqueue()) a request runs only after the one before it ended
// in success; else it ends in failure without running, as WorkManager marks a failed chain.
// runs() keeps each request with the Deferred of its last Result, so tests can await it.
package androidx.work

import android.content.Context
import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async

class WorkManager private constructor(private val context: Context) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val runs = LinkedHashMap<WorkRequest, Deferred<ListenableWorker.Result>>()

    fun enqueue(request: WorkRequest) = enqueue(listOf(request))

    fun beginWith(request: OneTimeWorkRequest) = WorkContinuation(this, listOf(request))

    internal fun enqueue(chain: List<WorkRequest>) {
        var before: Deferred<ListenableWorker.Result>? = null
        for (request in chain) {
            val previous = before
            val run = scope.async {
                if (previous != null && previous.await() != ListenableWorker.Result.success()) {
                    return@async ListenableWorker.Result.failure()
                }
                var attempt = 0
                var result: ListenableWorker.Result
                // WorkManager keeps retrying with backoff; this stops after four runs (attempts 0
                // to 3) and returns the last Retry as is.
                do result = run(request, attempt) while (result == ListenableWorker.Result.retry() && attempt++ < MAX_RETRIES)
                result
            }
            synchronized(runs) { runs[request] = run }
            before = run
        }
    }

    private suspend fun run(request: WorkRequest, attempt: Int): ListenableWorker.Result = try {
        // Only CoroutineWorker subclasses run here; any other worker ends in failure through the
        // cast.
        val worker = request.workerClass
            .getDeclaredConstructor(Context::class.java, WorkerParameters::class.java)
            .apply { isAccessible = true }
            .newInstance(context, WorkerParameters(request.id, request.inputData, attempt))
        (worker as CoroutineWorker).doWork()
    } catch (e: Exception) {
        Log.e(TAG, "${request.workerClass.name} failed", e)
        ListenableWorker.Result.failure()
    }

    /** Every request enqueued so far, in order, with the Result of its last run. */
    fun runs(): Map<WorkRequest, Deferred<ListenableWorker.Result>> = synchronized(runs) { LinkedHashMap(runs) }

    companion object {
        private const val TAG = "WorkManager"
        const val MAX_RETRIES = 3
        private var instance: WorkManager? = null

        /** One instance per application (a test's new application gets a new one). */
        @JvmStatic
        fun getInstance(context: Context): WorkManager = synchronized(this) {
            val app = context.applicationContext
            instance?.takeIf { it.context === app } ?: WorkManager(app).also { instance = it }
        }
    }
}

/** Requests that run one after another, each only after the one before it succeeded. */
class WorkContinuation internal constructor(private val manager: WorkManager, private val chain: List<OneTimeWorkRequest>) {

    fun then(request: OneTimeWorkRequest) = WorkContinuation(manager, chain + request)

    fun enqueue() = manager.enqueue(chain)
}

class WorkManagerInitializer : androidx.startup.Initializer<WorkManager> {

    override fun create(context: Context) = WorkManager.getInstance(context)

    override fun dependencies(): List<Class<out androidx.startup.Initializer<*>>> = emptyList()
}
