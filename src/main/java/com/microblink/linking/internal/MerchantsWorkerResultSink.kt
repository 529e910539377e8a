package com.microblink.linking.internal

import com.microblink.linking.core.LinkingResult
import kotlinx.coroutines.flow.FlowCollector

/**
 * Only drives collection of the sync flow; every emitted result is discarded.
 */
internal object MerchantsWorkerResultSink : FlowCollector<Results<LinkingResult>> {
    override suspend fun emit(value: Results<LinkingResult>) {}
}
