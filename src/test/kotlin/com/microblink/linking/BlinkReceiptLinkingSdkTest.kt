/*
 * Tests BlinkReceiptLinkingSdk's key checks in initialize and its version and uuid helpers. The
 * shared callback appends "complete" or the exception's message to outcomes, so each test asserts
 * the exact sequence of outcomes. setUp clears both keys on the SDK object because it holds them
 * across calls.
 */
package com.microblink.linking

import android.content.Context
import org.robolectric.RuntimeEnvironment
import com.microblink.core.AccessToken
import com.microblink.core.AccessTokenManager
import com.microblink.core.InitializeCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class BlinkReceiptLinkingSdkTest {

    private lateinit var context: Context

    private val outcomes = mutableListOf<String>()

    private val callback = object : InitializeCallback {
        override fun onComplete() {
            outcomes += "complete"
        }

        override fun onException(throwable: Throwable) {
            // orEmpty records an exception without a message as an empty string.
            outcomes += throwable.message.orEmpty()
        }
    }

    @Before
    fun setUp() {
        context = RuntimeEnvironment.getApplication()
        BlinkReceiptLinkingSdk.productIntelligenceKey = null
        BlinkReceiptLinkingSdk.licenseKey = null
    }

    @Test
    fun initializeWithBothKeysCompletesWhileTheLicenceCallIsRefusedAndLogged() {
        BlinkReceiptLinkingSdk.productIntelligenceKey = "product-key"

        // With both keys present, initialize completes at once while the license request fails in
        // this environment.
        BlinkReceiptLinkingSdk.initialize(context, callback, "licence-key")

        assertEquals(listOf("complete"), outcomes)
        assertTrue(BlinkReceiptLinkingSdk.sdkInitialized)
        // The license failure shows up later, so its log line is polled for; it is only logged, so
        // no access token is stored.
        assertTrue(waitFor { ShadowLog.getLogs().any { it.msg == "License call failed!" } })
        assertFalse(AccessTokenManager.getInstance(context).hasAccessToken())
    }

    @Test
    fun blankKeysEndInOnException() {
        // A blank product key fails the first call even though a license key is passed.
        BlinkReceiptLinkingSdk.productIntelligenceKey = " "
        BlinkReceiptLinkingSdk.initialize(context, callback, "licence-key")

        BlinkReceiptLinkingSdk.productIntelligenceKey = "product-key"
        // With a valid product key, a blank license key both on the object and in the argument
        // fails on the license check instead.
        BlinkReceiptLinkingSdk.licenseKey = " "
        BlinkReceiptLinkingSdk.initialize(context, callback, "")

        assertEquals(
            listOf(
                "product intelligence key can not be null or empty!",
                "license key can not be null or empty!"
            ),
            outcomes
        )
        // Neither failing call marks the SDK as initialized.
        assertFalse(BlinkReceiptLinkingSdk.sdkInitialized)
    }

    @Test
    fun aMissingProductKeyWithNoManifestMetaDataEndsInOnException() {
        // setUp left the product key null and the manifest supplies none, so initialize fails on
        // that key.
        BlinkReceiptLinkingSdk.initialize(context, callback, "licence-key")

        assertEquals(listOf("product intelligence key can not be null or empty!"), outcomes)
    }

    @Test
    fun versionAndUuidComeFromResourcesAndTheStoredToken() {
        assertEquals(BlinkReceiptLinkingSdk.BUNDLE_VERSION, BlinkReceiptLinkingSdk.versionName(context))
        assertEquals("305", BlinkReceiptLinkingSdk.versionCode(context))
        // uuid is null until an access token is stored; afterwards it returns the user-1 value the
        // token was created with.
        assertNull(BlinkReceiptLinkingSdk.uuid(context))

        AccessTokenManager.getInstance(context).currentAccessToken(AccessToken("user-1", "token"))

        assertEquals("user-1", BlinkReceiptLinkingSdk.uuid(context))
    }
}
