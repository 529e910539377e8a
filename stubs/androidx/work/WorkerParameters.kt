// Stand-in for androidx.work.WorkerParameters (not served here): what one run of a worker gets.
package androidx.work

import java.util.UUID

class WorkerParameters(val id: UUID, val inputData: Data, val runAttemptCount: Int)
