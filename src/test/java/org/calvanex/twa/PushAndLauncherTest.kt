/*
 * Robolectric tests cover how the app opens links from WebEngage push notifications, plus its
 * launcher activity and delegation service. The push callbacks are the ones the app registered
 * with the WebEngage stub at startup; the tests call them directly and read the intents they start
 * from the application shadow. A click must end in a MainActivity intent carrying the link as its
 * "url" extra, and one test feeds that intent back to MainActivity to show that the link is
 * loaded. The launcher test checks that a Trusted Web Activity launch intent is sent and that the
 * review request fails under Robolectric.
 */
package org.calvanex.twa

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Looper
import com.webengage.sdk.android.WebEngage
import com.webengage.sdk.android.actions.render.CallToAction
import com.webengage.sdk.android.actions.render.PushNotificationData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class PushAndLauncherTest {
    private val application = RuntimeEnvironment.getApplication()
    /**
     * The main call to action opens the news page; the one extra action, "quiz", opens the quiz
     * page.
     */
    private val data = PushNotificationData(
        CallToAction("open", "https://learning-portal.example/news"),
        listOf(CallToAction("quiz", "https://learning-portal.example/quiz/3")),
    )

    /**
     * last() picks the most recently registered callbacks, because the stub's list may hold more
     * than one.
     */
    private fun pushCallbacks() = WebEngage.pushNotificationCallbacks.last()

    /**
     * The callbacks start activities from the context they are given, here the application, so the
     * started intent is read from its shadow.
     */
    private fun nextStarted() = shadowOf(application).nextStartedActivity

    @Test
    fun notificationClickOpensItsLinkInMainActivity() {
        assertTrue(pushCallbacks() is WebEngagePushNotificationCallbacks)
        assertTrue(pushCallbacks().onPushNotificationClicked(application, data))
        val intent = nextStarted()
        assertEquals(MainActivity::class.java.name, intent.component?.className)
        assertEquals("https://learning-portal.example/news", intent.getStringExtra("url"))
        // Only these three bits are masked and compared, so extra flags on the intent still pass.
        // NEW_TASK is needed when starting from a non-activity context.
        val flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP or
            Intent.FLAG_ACTIVITY_NEW_TASK
        assertEquals(flags, intent.flags and flags)

        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        assertEquals("https://learning-portal.example/news", shadowOf(activity.webView).lastLoadedUrl)
    }

    @Test
    fun actionClickOpensThatActionsLink() {
        // The action id picks its own call to action, not the main one.
        assertTrue(pushCallbacks().onPushNotificationActionClicked(application, data, "quiz"))
        assertEquals("https://learning-portal.example/quiz/3", nextStarted().getStringExtra("url"))
    }

    @Test
    fun clicksWithoutContextDataOrActionStartNothing() {
        val callbacks = pushCallbacks()
        // A null context, null data or null action id still counts as handled (true) but must
        // start nothing.
        assertTrue(callbacks.onPushNotificationClicked(null, data))
        assertTrue(callbacks.onPushNotificationClicked(application, null))
        assertTrue(callbacks.onPushNotificationActionClicked(application, data, null))
        assertNull(nextStarted())
        // Received data is passed back unchanged, as the same instance.
        assertSame(data, callbacks.onPushNotificationReceived(application, data))
    }

    @Test
    fun launcherOpensPortalInPortraitAndAsksForReview() {
        val intent = Intent(application, LauncherActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val activity = Robolectric.buildActivity(LauncherActivity::class.java, intent).setup().get()
        // The launcher fixes its orientation to the user's portrait setting.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT, activity.requestedOrientation)
        val opened = shadowOf(activity).nextStartedActivity
        // The Custom Tabs session extra marks the VIEW intent as a launch tied to a browser
        // session, the way a Trusted Web Activity is opened.
        assertTrue(opened.hasExtra("android.support.customtabs.extra.SESSION"))
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://learning-portal.example/", opened.dataString)

        shadowOf(Looper.getMainLooper()).idle()
        val review = ShadowLog.getLogsForTag("Review").map { it.msg }
        // Robolectric cannot run the review flow, so the failure log is what proves the request
        // was made. The log list is passed as the message so that a failure shows what was logged.
        assertTrue(review.toString(), review.any { it.startsWith("In App ReviewFlow failed to start") })
    }

    @Test
    fun delegationServiceGivesBrowsersABinder() {
        val intent = Intent("android.support.customtabs.trusted.TRUSTED_WEB_ACTIVITY_SERVICE")
            .setClass(application, DelegationService::class.java)
        val service = Robolectric.buildService(DelegationService::class.java, intent).create().get()
        // Binding with the Trusted Web Activity service action must give a binder, or a browser
        // could not talk to the app.
        assertNotNull(service.onBind(intent))
    }
}
