/*
 * Stand-in for the WebEngage SDK, which no registry serves: it keeps what the app hands it (the
 * user id, the push registration id, the push callbacks and the config) and sends nothing.
 */
package com.webengage.sdk.android

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.webengage.sdk.android.callbacks.PushNotificationCallbacks

class WebEngage private constructor() {
    private val user = User()
    var pushRegistrationId: String? = null
        private set

    fun user(): User = user

    fun setRegistrationID(id: String) {
        pushRegistrationId = id
    }

    companion object {
        private val instance = WebEngage()
        val pushNotificationCallbacks = mutableListOf<PushNotificationCallbacks>()

        fun get(): WebEngage = instance

        fun registerPushNotificationCallback(callbacks: PushNotificationCallbacks) {
            pushNotificationCallbacks.add(callbacks)
        }
    }
}

class User {
    var userId: String? = null
        private set

    fun login(id: String) {
        userId = id
    }
}

class WebEngageConfig private constructor(val webEngageKey: String?, val debugMode: Boolean) {
    class Builder {
        private var webEngageKey: String? = null
        private var debugMode = false

        fun setWebEngageKey(key: String) = apply { webEngageKey = key }

        fun setDebugMode(debug: Boolean) = apply { debugMode = debug }

        fun build() = WebEngageConfig(webEngageKey, debugMode)
    }
}

/**
 * Every callback here has an empty body, so registering it does nothing, whereas in the WebEngage
 * SDK registering this class is what starts the SDK with the given config.
 */
class WebEngageActivityLifeCycleCallbacks(context: Context, val config: WebEngageConfig) :
    Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
