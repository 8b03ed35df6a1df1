/*
 * Stand-in for WebEngage's push notification data (see ../../WebEngage.kt): its calls to action,
 * each with an id and the link it opens.
 */
package com.webengage.sdk.android.actions.render

class PushNotificationData(
    val primeCallToAction: CallToAction,
    private val callToActions: List<CallToAction>,
) {
    fun getCallToActionById(id: String): CallToAction = callToActions.first { it.id == id }
}

class CallToAction(val id: String, val action: String)
