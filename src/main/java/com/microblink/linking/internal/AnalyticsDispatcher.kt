/*
 * Forwards analytics reports to a worker-backed service through an in-memory shared flow. `report`
 * launches a coroutine on the IO dispatcher that emits each report as a `Results.Success`. The
 * collector started in `init` receives each value, turns it into a log message and hands it to the
 * service. Failures and any other result states are only logged. All work runs in the supplied
 * scope, so the owner of that scope controls how long delivery lasts.
 */
package com.microblink.linking.internal

import android.content.Context
import com.microblink.linking.web.Analytics
import com.microblink.linking.web.AnalyticsListener
import com.microblink.linking.web.LinkingCallback
import com.microblink.linking.web.WorkerAnalyticsService
import com.microblink.linking.web.toLogMessage
import com.microblink.logcat.LogcatManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow

internal class AnalyticsDispatcher(
    private val scope: CoroutineScope,
    context: Context
) : AnalyticsListener {

    /**
     * With no replay and no buffer, each emit suspends until the collector has received the value,
     * and an emit with no active collector is lost.
     */
    private val resultsFlow: MutableSharedFlow<Results<Analytics>> = MutableSharedFlow()

    /**
     * The service is built from the application context, not the given context, so it does not
     * keep the caller's context alive.
     */
    private val service: LinkingCallback = WorkerAnalyticsService(context.applicationContext)

    init {
        // Collection runs for the life of the scope; cancelling the scope stops delivery. It starts
        // undispatched, so it subscribes before init returns and no early report is dropped.
        scope.launch(Dispatchers.IO, CoroutineStart.UNDISPATCHED) {
            resultsFlow.collect(object : FlowCollector<Results<Analytics>> {
                override suspend fun emit(value: Results<Analytics>) {
                    handleResult(value)
                }

                private suspend fun handleResult(results: Results<Analytics>) {
                    // Only `Success` reaches the service; `Failure` and any other `Results` case
                    // just produce a debug line.
                    when (results) {
                        is Results.Failure -> LogcatManager.event().debug {
                            "analytics exception ${results.exception}"
                        }
                        is Results.Success -> try {
                            LogcatManager.event().debug {
                                "sending analytics to worker service"
                            }
                            // Errors from the conversion or the send are caught here, so one bad
                            // report does not end the collection and stop later reports.
                            service.onMessage(results.data.toLogMessage())
                        } catch (e: Throwable) {
                            LogcatManager.event().exception {
                                e
                            }
                        }
                        else -> LogcatManager.event().debug {
                            "analytics status $results "
                        }
                    }
                }

            })
        }
    }


    override fun report(analytics: Analytics) {
        // Each report gets its own coroutine, so the call returns at once; reports made close
        // together may arrive in any order.
        scope.launch(Dispatchers.IO) {
            try {
                resultsFlow.emit(Results.Success(analytics))
            } catch (e: Throwable) {
                LogcatManager.event().exception {
                    e
                }
            }
        }
    }

}
