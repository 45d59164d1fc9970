/*
 * Base Application that, in onCreate, publishes itself through the companion's context and starts
 * Foreground tracking. The app then calls initNetWork, which reads the base URL from manifest
 * meta-data, builds the header provider and AuthManager, and initialises RetrofitManager with
 * them. Device ID and OAID go into that header provider only after consent: at once if
 * hasAgreedPrivacyPolicy returns true, otherwise when the app later calls the two
 * initialize…AfterPrivacyAgreed methods. Those calls need initNetWork first, because before it
 * headerProvider is null and the values are dropped.
 */
package com.dortato.common.base

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.provider.Settings
import com.dortato.common.manager.Foreground
import com.dortato.common.network.AuthManager
import com.dortato.common.network.BaseApiService
import com.dortato.common.network.DefaultHeaderProvider
import com.dortato.common.network.NetworkConfig
import com.dortato.common.network.RetrofitManager
import com.dortato.common.util.OaidUtil

/**
 * Holds the app context, sets up the network stack and starts the device identifiers once the
 * user has agreed to the privacy policy.
 */
open class BaseApplication : Application() {

    private var headerProvider: DefaultHeaderProvider? = null

    override fun onCreate() {
        super.onCreate()
        context = this
        Foreground.init(this)
    }

    /**
     * Subclasses say whether consent was given; until then no device identifier is read.
     */
    open fun hasAgreedPrivacyPolicy(context: Context): Boolean = false

    /**
     * The base URL is the BASE_URL meta-data of the application in the manifest.
     */
    fun initNetWork(platformCode: String, appKey: String) {
        // A missing meta-data bundle or key gives an empty base URL rather than an exception.
        val baseUrl = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
            .metaData?.getString(META_BASE_URL).orEmpty()
        val provider = DefaultHeaderProvider(platformCode, packageName, appKey)
        headerProvider = provider
        val authManager = AuthManager(this) {
            RetrofitManager.getInstance().createRefreshService(BaseApiService::class.java)
        }
        // Connect timeout 15 s, read and write 30 s, retry count 2; logging follows the debuggable
        // flag of the build.
        RetrofitManager.init(NetworkConfig(baseUrl, 15, 30, 30, 2, isDebuggable), provider, authManager)
        if (hasAgreedPrivacyPolicy(this)) {
            initializeDeviceIdAfterPrivacyAgreed()
            initializeOaidAfterPrivacyAgreed()
        }
    }

    private val isDebuggable: Boolean
        get() = applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0

    @SuppressLint("HardwareIds")
    fun initializeDeviceIdAfterPrivacyAgreed() {
        val deviceId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID).orEmpty()
        headerProvider?.setDeviceId(deviceId)
    }

    fun initializeOaidAfterPrivacyAgreed() {
        OaidUtil.prefetch(this) { setOaid(it) }
    }

    fun setOaid(oaid: String) {
        headerProvider?.setOaid(oaid)
    }

    companion object {
        private const val META_BASE_URL = "BASE_URL"

        /**
         * Renames the property getter for the JVM, where it would otherwise clash with the
         * explicit getContext() below.
         */
        @get:JvmName("currentContext")
        var context: BaseApplication? = null
            private set

        @JvmStatic
        fun getContext(): BaseApplication? = context
    }
}
