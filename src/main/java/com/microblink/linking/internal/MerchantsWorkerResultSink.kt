/*
 * Discards each emitted Results<RetailerInfo>, so collecting into it just runs the upstream flow
 * to completion.
 */
package com.microblink.linking.internal

import com.microblink.linking.web.RetailerInfo
import kotlinx.coroutines.flow.FlowCollector

internal object MerchantsWorkerResultSink : FlowCollector<Results<RetailerInfo>> {
    override suspend fun emit(value: Results<RetailerInfo>) {}
}
