/*
 * Initialises Firebase, AppMetrica and WebEngage once per process when the application starts. The
 * Firebase messaging token arrives asynchronously and is handed to WebEngage as its push
 * registration ID. Any exception in that handoff is caught and printed. AppMetrica receives the
 * store name as extra config under STORE_NAME.
 */
package org.calvanex.twa

import android.app.Application
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import com.webengage.sdk.android.WebEngage
import com.webengage.sdk.android.WebEngageActivityLifeCycleCallbacks
import com.webengage.sdk.android.WebEngageConfig
import io.appmetrica.analytics.AppMetrica
import io.appmetrica.analytics.AppMetricaConfig

/**
 * Key under which the store name is attached to the AppMetrica configuration.
 */
const val STORE_NAME = "store_name"

class MainApplication : Application() {

    // App metrica
    private val AppMetricaApiKey = "YOUR_APPMETRICA_API_KEY"

    // Web engage
    private val WebEngageLicenceCode = "YOUR_WEBENGAGE_LICENCE_CODE"

    override fun onCreate() {
        super.onCreate()
        setupFirebase()
        setupAppMetrica()
        setupWebEngage()
    }

    private fun setupFirebase() {
        FirebaseApp.initializeApp(this)
        // The complete listener runs on the main thread after onCreate returns, so setupWebEngage
        // has already run by then. it.result throws if the token task failed, and the catch
        // absorbs that.
        FirebaseMessaging.getInstance().token
                .addOnCompleteListener {
                    try {
                        val token = it.result
                        WebEngage.get().setRegistrationID(token)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
    }

    private fun setupAppMetrica() {
        val config = AppMetricaConfig.newConfigBuilder(AppMetricaApiKey)
                .withAdditionalConfig(STORE_NAME, Store.getStoreName())
                .build()
        AppMetrica.activate(this, config)
    }

    private fun setupWebEngage() {
        val builder = WebEngageConfig.Builder()
        val config = builder.setWebEngageKey(WebEngageLicenceCode)
                .setDebugMode(false)
                .build()

        WebEngage.registerPushNotificationCallback(WebEngagePushNotificationCallbacks())
        // WebEngage starts through activity lifecycle callbacks, so it only observes activities
        // created after this registration.
        this.registerActivityLifecycleCallbacks(WebEngageActivityLifeCycleCallbacks(this, config))
    }
}
