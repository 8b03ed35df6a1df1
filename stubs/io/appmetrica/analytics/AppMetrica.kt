/*
 * Stand-in for the AppMetrica analytics SDK, whose served build refuses the app's placeholder
 * key: it keeps the config it is activated with and the user profile id, and sends nothing.
 */
package io.appmetrica.analytics

import android.content.Context

object AppMetrica {
    var config: AppMetricaConfig? = null
        private set
    var profileId: String? = null
        private set

    fun activate(context: Context, config: AppMetricaConfig) {
        this.config = config
    }

    fun setUserProfileID(id: String?) {
        profileId = id
    }
}

class AppMetricaConfig private constructor(
    val apiKey: String,
    val additionalConfig: Map<String, Any?>,
) {
    class Builder(private val apiKey: String) {
        private val additionalConfig = mutableMapOf<String, Any?>()

        fun withAdditionalConfig(key: String, value: Any?) = apply { additionalConfig[key] = value }

        fun build() = AppMetricaConfig(apiKey, additionalConfig.toMap())
    }

    companion object {
        fun newConfigBuilder(apiKey: String) = Builder(apiKey)
    }
}
