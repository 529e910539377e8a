// Stand-in for androidx.work.WorkRequest / OneTimeWorkRequest (not served here): a worker class
// with its input, constraints and backoff, under a fresh id.
package androidx.work

import java.util.UUID
import java.util.concurrent.TimeUnit

abstract class WorkRequest internal constructor(
    val workerClass: Class<out ListenableWorker>,
    val inputData: Data,
    val constraints: Constraints,
    val backoffPolicy: BackoffPolicy,
    val backoffDelayMillis: Long,
) {
    val id: UUID = UUID.randomUUID()
}

class OneTimeWorkRequest private constructor(builder: Builder) : WorkRequest(
    builder.workerClass, builder.inputData, builder.constraints, builder.backoffPolicy, builder.backoffDelayMillis,
) {
    class Builder(internal val workerClass: Class<out ListenableWorker>) {
        internal var inputData = Data.EMPTY
        internal var constraints = Constraints.Builder().build()
        internal var backoffPolicy = BackoffPolicy.EXPONENTIAL
        internal var backoffDelayMillis = 30_000L

        fun setInputData(data: Data) = apply { inputData = data }

        fun setConstraints(constraints: Constraints) = apply { this.constraints = constraints }

        fun setBackoffCriteria(policy: BackoffPolicy, delay: Long, unit: TimeUnit) = apply {
            backoffPolicy = policy
            // The delay is stored unclamped in this stub, whereas WorkManager clamps a backoff
            // delay to between 10 seconds and 5 hours.
            backoffDelayMillis = unit.toMillis(delay)
        }

        fun build() = OneTimeWorkRequest(this)
    }
}
