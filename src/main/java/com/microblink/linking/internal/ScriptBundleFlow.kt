/*
 * Loads the core JavaScript configuration and the script source of the configured retailer, then
 * emits both as one CoreScript to a flow collector. The steps run in a fixed order: load the
 * configuration, record its version as the SDK's ota value, look up the retailer, then read the
 * source. A failure at any step throws, which ends the flow before anything is emitted.
 */
package com.microblink.linking.internal

import com.microblink.linking.BlinkReceiptLinkingSdk
import com.microblink.linking.web.CoreScript
import com.microblink.logcat.LogcatManager

import kotlinx.coroutines.flow.FlowCollector

internal class ScriptBundleFlow(private val client: LinkingWebViewClient) : suspend (FlowCollector<CoreScript>) -> Unit {

    override suspend fun invoke(collector: FlowCollector<CoreScript>): Unit = runSuspend(collector)

    suspend fun runSuspend(collector: FlowCollector<CoreScript>) {
        val retailerService = client.retailerService
        val coreJs = retailerService.loadConfiguration(client.configuration.development)
                ?: throw IllegalStateException("unable to find core java script")
        // This is set before the retailer lookup, so the version stays recorded even if a later
        // step throws.
        BlinkReceiptLinkingSdk.ota = coreJs.version
        LogcatManager.event().debug(OtaVersionLog)

        val retailerInfo = coreJs.findRetailer(client.configuration.retailer, client.configuration.events)
                ?: run {
                    client.configuration.events.exception(UnknownRetailerScriptError("unable to find retailer java script"))
                    throw IllegalStateException("unable to find retailer java script")
                }

        LogcatManager.event().debug(RetailerScriptLocatingLog(retailerInfo))
        val source = retailerService.readSource(retailerInfo)
        // Null and empty sources are treated alike: both are reported to events and thrown rather
        // than emitted as an empty script.
        if (source.isNullOrEmpty()) {
            client.configuration.events.exception(RetailerScriptMissingError(retailerInfo))
            throw Throwable("unable to find ${retailerInfo.retailerName} scripts")
        } else {
            // This is the only emission, so a successful run yields exactly one CoreScript.
            collector.emit(CoreScript(coreJs, source))
        }
    }
}
