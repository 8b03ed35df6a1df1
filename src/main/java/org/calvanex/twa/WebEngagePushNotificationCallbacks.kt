package org.calvanex.twa

import android.content.Context
import android.content.Intent

import com.webengage.sdk.android.actions.render.PushNotificationData
import com.webengage.sdk.android.callbacks.PushNotificationCallbacks

class WebEngagePushNotificationCallbacks : PushNotificationCallbacks {
    override fun onPushNotificationShown(p0: Context?, p1: PushNotificationData?) {
    }

    /**
     * Opens MainActivity with the primary call-to-action URL; returning true is done even when
     * context or data is null.
     */
    override fun onPushNotificationClicked(p0: Context?, p1: PushNotificationData?): Boolean {
        if (p0 != null && p1 != null) {
            val action = p1.primeCallToAction.action
            callIntent(p0, action)
        }
        return true
    }

    override fun onPushNotificationDismissed(p0: Context?, p1: PushNotificationData?) {
    }

    override fun onPushNotificationReceived(
        p0: Context?,
        p1: PushNotificationData?
    ): PushNotificationData? {
        // Throws if the data is null, even though the return type allows null.
        return p1!!
    }

    /**
     * p2 is the ID of the clicked action and is used to look up its call-to-action URL.
     */
    override fun onPushNotificationActionClicked(
        p0: Context?,
        p1: PushNotificationData?,
        p2: String?
    ): Boolean {
        if (p0 != null && p1 != null && p2 != null) {
            val action = p1.getCallToActionById(p2).action
            callIntent(p0, action)
        }
        return true
    }

    private fun callIntent(context: Context, url: String) {
        val intent = Intent(context, MainActivity::class.java)
        // SINGLE_TOP with CLEAR_TOP reuses an existing MainActivity instead of stacking a new one,
        // and NEW_TASK is needed because the context may not be an Activity.
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or
                Intent.FLAG_ACTIVITY_CLEAR_TOP or
                Intent.FLAG_ACTIVITY_NEW_TASK
        // MainActivity receives the target address in the "url" extra.
        intent.putExtra("url", url)
        context.startActivity(intent)
    }

}
