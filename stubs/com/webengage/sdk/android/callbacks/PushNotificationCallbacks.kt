/*
 * Stand-in for WebEngage's push callback interface (see ../WebEngage.kt).
 */
package com.webengage.sdk.android.callbacks

import android.content.Context
import com.webengage.sdk.android.actions.render.PushNotificationData

interface PushNotificationCallbacks {
    fun onPushNotificationReceived(context: Context?, data: PushNotificationData?): PushNotificationData?
    fun onPushNotificationShown(context: Context?, data: PushNotificationData?)
    fun onPushNotificationClicked(context: Context?, data: PushNotificationData?): Boolean
    fun onPushNotificationDismissed(context: Context?, data: PushNotificationData?)
    fun onPushNotificationActionClicked(context: Context?, data: PushNotificationData?, actionId: String?): Boolean
}
