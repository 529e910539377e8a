/*
 * Sets up the linking SDK and gets an access token through a license check. `initialize` first
 * starts the core SDK. It then settles the product-intelligence and license keys, taking the
 * argument first and manifest meta-data second. Next it loads any saved access token, and when
 * both keys are non-blank it starts `callLicenseService`. That call returns a `Task`, and on
 * success a tracking worker is scheduled. The `sdkInitialized` flag and the key properties are
 * shared state. `versionName` also feeds the license request.
 */
package com.microblink.linking

import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Build
import androidx.annotation.Keep
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.microblink.core.AccessToken
import com.microblink.core.AccessTokenManager
import com.microblink.core.BlinkReceiptCoreSdk
import com.microblink.core.InitializeCallback
import com.microblink.core.License
import com.microblink.core.internal.Contexts
import com.microblink.core.internal.Devices
import com.microblink.core.internal.ExecutorSupplier
import com.microblink.core.internal.services.LicenseServiceImpl
import com.microblink.digital.analytics.WorkersFactory
import com.microblink.linking.internal.LinkingSdk
import com.microblink.linking.internal.Sdk
import com.microblink.logcat.LogcatManager
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic
import kotlin.jvm.Volatile

@Keep
object BlinkReceiptLinkingSdk {

    /**
     * Must be non-blank for `initialize` to succeed. If still null at that point, it is filled
     * from the "com.microblink.ProductIntelligence" meta-data entry.
     */
    @JvmStatic
    @get:JvmName("productIntelligenceKey")
    @set:JvmName("productIntelligenceKey")
    var productIntelligenceKey: String? = null

    @JvmStatic
    @get:JvmName("ota")
    @set:JvmName("ota")
    var ota: String? = null
        get() {
            // The getter never returns null or empty: an empty field is replaced by
            // `BUNDLE_VERSION` and stored. For example, after setting "" a read yields "3.0.5".
            if (field.isNullOrEmpty()) {
                field = BUNDLE_VERSION
            }
            return field
        }
        set(value) {
            field = value ?: BUNDLE_VERSION
        }

    @JvmStatic
    @get:JvmName("debug")
    @set:JvmName("debug")
    var debug: Boolean = false

    /**
     * Sent as the token of the license request. A non-empty `license` argument overrides it, and
     * meta-data only fills it while it is still null.
     */
    @JvmStatic
    @get:JvmName("licenseKey")
    @set:JvmName("licenseKey")
    var licenseKey: String? = null

    const val DEVELOPMENT = false
    const val BUNDLE_VERSION = "3.0.5"

    /**
     * Volatile so a write inside the synchronized `initialize` is visible to readers on other
     * threads without taking the lock.
     */
    @Volatile internal var sdkInitialized = false

    /**
     * Synchronized, so overlapping calls run one after another and cannot interleave key
     * resolution or flag updates.
     */
    @JvmStatic
    @Synchronized
    @JvmOverloads
    fun initialize(context: Context, complete: InitializeCallback? = null, license: String? = null) {
        // Core sdk init
        BlinkReceiptCoreSdk.initialize(context.applicationContext)

        // A license key passed as parameter takes precedence over the one from meta data
        if (license != null) {
            // An empty argument leaves the current key untouched. A non-empty blank one like " "
            // is stored and later fails the `isBlank` check.
            if (license.isNotEmpty()) {
                this.licenseKey = license
            }
        }

        // Meta-data lookup failures, like a manifest without meta-data, are logged or treated as no
        // meta-data, so explicit keys still work.
        val ai: ApplicationInfo? = try {
            // `takeIf` turns an info object without meta-data into null, so the lookup block below
            // is skipped entirely.
            Contexts.applicationInfoWithMetaData(context).takeIf { it.metaData != null }
        } catch (e: Exception) {
            LogcatManager.event().exception { e }
            null
        }

        ai?.let { appInfo ->
            if (this.productIntelligenceKey == null) {
                appInfo.metaData.getString("com.microblink.ProductIntelligence")?.let {
                    this.productIntelligenceKey = it
                }
            }

            if (this.licenseKey == null) {
                appInfo.metaData.getString("com.microblink.LicenseKey")?.let {
                    this.licenseKey = it
                }
            }
        }

        // `.also` is applied to the result of `?.let` without a safe call, so its block runs on
        // every call, whether or not this `let` ran.
        productIntelligenceKey?.let { productKey ->
            if (!productKey.isBlank()) {
                licenseKey.let { lk ->
                    if (lk != null && !lk.isBlank()) {
                        // Both branches load the token and start the license call. They differ
                        // only in setting the flag.
                        if (sdkInitialized) {
                            //sdk already initialized
                            //init Access token manager to have token loaded if exist
                            BlinkReceiptCoreSdk.applicationContext()?.let {
                                AccessTokenManager.getInstance(it).loadAccessToken()
                            } ?: run {
                                // Thrown before `complete` is called, so the caller gets the
                                // exception instead of a callback.
                                throw IllegalArgumentException("failed to obtain context from core sdk")
                            }

                            //run license call
                            callLicenseService().addOnSuccessListener {
                                LogcatManager.event().debug { "license call success!" }

                                try {
                                    // Runs only after a successful license check. The catch keeps
                                    // a worker setup failure inside the listener, where it is only
                                    // logged.
                                    WorkersFactory.create(context).tracking()
                                } catch (throwable: Throwable) {
                                    LogcatManager.event().exception { throwable }
                                }
                            }.addOnFailureListener {
                                LogcatManager.event().exception { it }
                            }

                            // Called right away without waiting for the license task, so
                            // `onComplete` means the keys were accepted, not that the check
                            // passed.
                            complete?.onComplete()
                        } else {
                            //not initialized
                            //init Access token manager to have token loaded if exist
                            BlinkReceiptCoreSdk.applicationContext()?.let {
                                AccessTokenManager.getInstance(it).loadAccessToken()
                            } ?: run {
                                throw IllegalArgumentException("failed to obtain context from core sdk")
                            }

                            //This value must set only if all ok for sdk
                            sdkInitialized = true

                            //run license call
                            callLicenseService().addOnSuccessListener {
                                //license call completed and all ok!
                                //not showing any ui or doing anything else with results
                                LogcatManager.event().debug { "license call success!" }

                                //upload initial install
                                try {
                                    WorkersFactory.create(context).tracking()
                                } catch (throwable: Throwable) {
                                    LogcatManager.event().exception { throwable }
                                }
                            }.addOnFailureListener {
                                LogcatManager.event().exception { it }
                            }

                            complete?.onComplete()
                        }
                    } else {
                        //sdk is not initialized
                        //init Access token manager to have token loaded if exist
                        BlinkReceiptCoreSdk.applicationContext()?.let {
                            AccessTokenManager.getInstance(it).loadAccessToken()
                        } ?: run {
                            throw IllegalArgumentException("failed to obtain context from core sdk")
                        }

                        // Clears the flag even if an earlier call had set it, so a later call
                        // without a license key leaves the SDK marked uninitialized.
                        sdkInitialized = false

                        complete?.onException(Throwable("license key can not be null or empty!"))
                    }
                }
            }
        }.also {
            // Covers the null or blank product key case. The `let` above runs its body only for a
            // non-blank key, so at most one of the two error paths fires.
            if (productIntelligenceKey == null || productIntelligenceKey?.isBlank() == true) {
                //sdk is not initialized
                //init Access token manager to have token loaded if exist
                BlinkReceiptCoreSdk.applicationContext()?.let {
                    AccessTokenManager.getInstance(it).loadAccessToken()
                } ?: run {
                    throw IllegalArgumentException("failed to obtain context from core sdk")
                }

                sdkInitialized = false

                complete?.onException(Throwable("product intelligence key can not be null or empty!"))
            }
        }
    }

    /**
     * Obtain version name from the linking_app_version_name string resource
     */
    @JvmStatic
    fun versionName(context: Context): String? {
        // Returns null when the resource lookup throws. That null then becomes the `sdkVersion` of
        // the license request.
        return try {
            context.getString(R.string.linking_app_version_name)
        } catch (e: Exception) {
            LogcatManager.event().exception { e }
            null
        }
    }

    /**
     * Obtain version code from the linking_app_version_code string resource
     */
    @JvmStatic
    fun versionCode(context: Context): String? {
        return try {
            context.getString(R.string.linking_app_version_code)
        } catch (e: Exception) {
            LogcatManager.event().exception { e }
            null
        }
    }

    /**
     * Returns a task that completes right away when a token is stored, or later from the io
     * executor after a network check. It throws before returning if the core SDK has no context.
     */
    private fun callLicenseService(): Task<Boolean> {
        val taskCallCompletionSource = TaskCompletionSource<Boolean>()

        val ctx: Context? = BlinkReceiptCoreSdk.applicationContext()

        ctx?.let { context ->

            if (AccessTokenManager.getInstance(context).hasAccessToken()) {
                //token already saved
                LogcatManager.event().debug { "access token found!" }
                // With a stored token no request is made, so a changed `licenseKey` is not checked
                // again until the token is gone.
                taskCallCompletionSource.setResult(true)
            } else {
                //token not exist
                //go on obtain it
                try {
                    // The outer catch handles failures to submit the job, such as an executor
                    // rejection, by failing the task instead of throwing.
                    ExecutorSupplier.getInstance().io().execute {
                        try {
                            //main code for obtaining token

                            val deviceModel = Build.MODEL
                            val os = Build.VERSION.RELEASE
                            val license = License.newBuilder()
                                .name(BlinkReceiptCoreSdk.packageName(context))
                                .token(licenseKey)
                                .type(deviceModel)
                                .idfv(Devices.idfv(context))
                                .location(null)
                                .os("Android $os")
                                .sdkVersion(versionName(context))
                                .deviceModel(deviceModel)
                                .deviceName(Build.DEVICE)
                                .manufacturer(Build.MANUFACTURER)
                                .androidRelease(os)
                                .apiLevel(Build.VERSION.SDK_INT)
                                .build()

                            // A blocking call, run here on the io executor rather than on the
                            // caller's thread.
                            val licenseCheckResponse = LicenseServiceImpl().checkLicense(license)

                            val token = licenseCheckResponse.token()

                            // The token must be non-null and non-blank. For example, a successful
                            // response with token " " still fails the task.
                            if (licenseCheckResponse.success() && !token.isNullOrEmpty() && !token.isBlank()) {
                                // The context is fetched again on the background thread. If it is
                                // null, `requireNotNull` throws, and the catch below turns that
                                // into a task failure.
                                AccessTokenManager.getInstance(requireNotNull(BlinkReceiptCoreSdk.applicationContext()))
                                        .currentAccessToken(AccessToken(licenseCheckResponse.id(), token))
                                //license call success
                                taskCallCompletionSource.setResult(true)
                            } else {
                                //set task complete with exception
                                taskCallCompletionSource.setException(Exception("License call failed!"))
                            }
                        } catch (exception: Exception) {
                            // Any exception from the request or token storage is logged and passed
                            // to the task, so failure listeners in `initialize` receive it.
                            LogcatManager.event().exception { exception }
                            //set task complete with exception
                            taskCallCompletionSource.setException(exception)
                        }
                    }
                } catch (exception: Exception) {
                    LogcatManager.event().exception { exception }
                    //set task complete with exception
                    taskCallCompletionSource.setException(exception)
                }
            }
        } ?: throw IllegalArgumentException("Required value was null.")
        return taskCallCompletionSource.task
    }

    /**
     * Kotlin's default `lazy` is synchronized, so one `LinkingSdk` is created on first use and
     * then shared.
     */
    private val sdk: Sdk by lazy { LinkingSdk() }

    /**
     * The one native token holder that the workers and stores share.
     */
    @JvmStatic
    internal fun sdk(): Sdk = sdk

    /**
     * Returns the uid of the current access token, or null when there is no token or reading it
     * throws.
     */
    fun uuid(context: Context): String? {
        return try {
            val accessToken = AccessTokenManager.getInstance(context).currentAccessToken()
            val uid = accessToken?.uid()
            uid
        } catch (e: Throwable) {
            // Failures are logged at debug level with the full stack trace, and the caller only
            // sees null.
            LogcatManager.event().debug { "access token ${e.stackTraceToString()}" }
            null
        }
    }
}
