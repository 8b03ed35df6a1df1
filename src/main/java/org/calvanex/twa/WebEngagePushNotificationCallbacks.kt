/*
 * Handles WebEngage push notification events. Tapping the notification, or one of its action
 * buttons, opens MainActivity with that call-to-action's action string in the "url" extra. Shown
 * and dismissed events do nothing, and received data is passed back unchanged.
 */
package org.calvanex.twa

import android.content.Context
import android.content.Intent

import com.webengage.sdk.android.actions.render.PushNotificationData
import com.webengage.sdk.android.callbacks.PushNotificationCallbacks

class WebEngagePushNotificationCallbacks : PushNotificationCallbacks {
    override fun onPushNotificationShown(context: Context?, data: PushNotificationData?) {
    }

    override fun onPushNotificationClicked(context: Context?, data: PushNotificationData?): Boolean {
        if (context != null && data != null) {
            val action = data.primeCallToAction.action
            callIntent(context, action)
        }
        return true
    }

    override fun onPushNotificationDismissed(context: Context?, data: PushNotificationData?) {
    }

    override fun onPushNotificationReceived(
        context: Context?,
        data: PushNotificationData?
    ): PushNotificationData? {
        return data!!
    }

    /**
     * actionId is the ID of the clicked action and is used to look up its call-to-action URL.
     */
    override fun onPushNotificationActionClicked(
        context: Context?,
        data: PushNotificationData?,
        actionId: String?
    ): Boolean {
        // All three arguments must be non-null for navigation; otherwise nothing opens, yet true
        // is still returned.
        if (context != null && data != null && actionId != null) {
            val action = data.getCallToActionById(actionId).action
            callIntent(context, action)
        }
        return true
    }

    private fun callIntent(context: Context, url: String) {
        val intent = Intent(context, MainActivity::class.java)
        // NEW_TASK allows starting from a non-Activity context. CLEAR_TOP with SINGLE_TOP reuses
        // an existing MainActivity, delivers this intent to it and finishes the activities above
        // it.
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or
                Intent.FLAG_ACTIVITY_CLEAR_TOP or
                Intent.FLAG_ACTIVITY_NEW_TASK
        intent.putExtra("url", url)
        context.startActivity(intent)
    }

}
