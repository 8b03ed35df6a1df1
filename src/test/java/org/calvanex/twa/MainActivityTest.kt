/*
 * Robolectric tests drive MainActivity through its lifecycle and check what it does from the
 * outside: the URL last loaded into its WebView, the lines logged under the
 * "CallJavaScriptFunction" tag (which the tests treat as the ordered record of calls into the
 * page), toasts, started activities and the package manager. The "Android" JavaScript interface is
 * taken from the WebView shadow, so the bridge can be called the way the page would call it.
 * Payment tests depend on the Poolakey stub, which posts its connection result to the main looper.
 * Each startPaymentConnection is therefore followed by idle() before any assertion, and Bazaar
 * counts as present only after installBazaar.
 */
package org.calvanex.twa

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Looper
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import com.webengage.sdk.android.WebEngage
import io.appmetrica.analytics.AppMetrica
import ir.cafebazaar.poolakey.Payment
import ir.cafebazaar.poolakey.entity.PurchaseInfo
import ir.cafebazaar.poolakey.entity.PurchaseState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.net.URLEncoder
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * The page every plain start must load, with the query string of the Play flavor these tests
     * run under; storesMapFromFlavors checks that Store.PLAY is current.
     */
    private val portal = "https://learning-portal.example/?client=mobile&channel=googleplay"

    /**
     * setup() takes the activity through create, start and resume. A null intent gives the default
     * launch intent, so no "url" extra is present.
     */
    private fun start(intent: Intent? = null): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()

    /**
     * Runs the tasks posted to the main looper, such as the stub's connection result and the
     * queued Play Core work, so a test can assert on what they log.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Messages in logging order. Robolectric clears ShadowLog between tests, so each test sees
     * only its own calls.
     */
    private fun jsCalls() = ShadowLog.getLogsForTag("CallJavaScriptFunction").map { it.msg }

    private fun loaded(activity: MainActivity) = shadowOf(activity.webView).lastLoadedUrl

    /**
     * The cast fails if nothing is registered under "Android" or if it is of another type, which
     * makes a missing bridge fail the test at once.
     */
    private fun bridge(activity: MainActivity) =
        shadowOf(activity.webView).getJavascriptInterface("Android") as WebAppInterface

    @Test
    fun startLoadsPortalAndCallsOnCreate() {
        val activity = start()
        assertEquals(portal, loaded(activity))
        // The argument is the open count. The first start in a test gives "1", because each test
        // begins with empty shared preferences.
        assertEquals(listOf("javascript:onCreate(\"1\");"), jsCalls())
        idle()
        // The update check runs only once the looper idles, and the test sees it only through the
        // Play Core log.
        assertTrue(ShadowLog.getLogsForTag("PlayCore").any { "AppUpdateService" in it.msg })
        assertEquals("googleplay", AppMetrica.config?.additionalConfig?.get(STORE_NAME))
    }

    @Test
    fun openCountGrowsWithEachStartAndIsKept() {
        // Two activities share the "preferences" file, so the second start reads 1 under "counter"
        // and writes 2.
        start()
        start()
        assertEquals("javascript:onCreate(\"2\");", jsCalls().last())
        val preferences = RuntimeEnvironment.getApplication()
            .getSharedPreferences("preferences", Context.MODE_PRIVATE)
        assertEquals(2, preferences.getInt("counter", 0))
    }

    @Test
    fun backGoesBackInHistoryThenAsksTwiceToExit() {
        val activity = start()
        val webView = shadowOf(activity.webView)
        // While the WebView has history, back must go back once and show no exit toast.
        webView.setCanGoBack(true)
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(1, webView.goBackInvocations)
        assertEquals(0, ShadowToast.shownToastCount())
        webView.setCanGoBack(false)

        // With no history, the first press only warns; the activity stays open.
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(activity.getString(R.string.exit_message), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)

        // After 2100 ms the earlier press no longer counts, so the next press warns again (toast
        // count 2) instead of closing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100))
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(2, ShadowToast.shownToastCount())
        assertFalse(activity.isFinishing)

        // A second press soon after a warning finishes the activity.
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun notificationLinksLoadOnlyPortalPages() {
        val link = "https://learning-portal.example/courses/42"
        // The controller is kept so that newIntent reaches this same activity, as a notification
        // tap would while it is running.
        val controller = Robolectric.buildActivity(MainActivity::class.java, Intent().putExtra("url", link)).setup()
        val activity = controller.get()
        assertEquals(link, loaded(activity))

        // A foreign host and plain http are both refused, and an intent with no extra changes
        // nothing, so the first link stays loaded.
        for (foreign in listOf("https://elsewhere.example/x", "http://learning-portal.example/x")) {
            controller.newIntent(Intent().putExtra("url", foreign))
            assertEquals(link, loaded(activity))
        }
        controller.newIntent(Intent())
        assertEquals(link, loaded(activity))

        val other = "HTTPS://Learning-Portal.example/news"
        controller.newIntent(Intent().putExtra("url", other))
        assertEquals(other, loaded(activity))
    }

    @Test
    fun closingWithoutPaymentConnectionTellsThePage() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // The page is told about the close even though no payment connection was ever started.
        controller.pause().stop().destroy()
        assertEquals("javascript:onDestroy();", jsCalls().last())
    }

    @Test
    fun javaScriptArgumentsAreQuotedAndNullsDropped() {
        val activity = start()
        // Each argument is wrapped in double quotes with inner quotes backslash-escaped, and null
        // is left out, so ("say \"hi\"", null) gives purchaseFailed("say \"hi\"").
        activity.callJavaScriptFunction("purchaseFailed", "say \"hi\"", null)
        assertEquals("javascript:purchaseFailed(\"say \\\"hi\\\"\");", jsCalls().last())
    }

    @Test
    fun bridgeAnswersThePage() {
        val activity = start()
        val bridge = bridge(activity)
        bridge.showToast("Saved")
        assertEquals("Saved", ShadowToast.getTextOfLatestToast())
        assertEquals("googleplay", bridge.getStoreName())
        // The version code and name are expected as strings, as the page receives them.
        assertEquals("202000", bridge.getAppVersionCode())
        assertEquals("2.2.0-play", bridge.getAppVersionName())

        // One call must reach both analytics stubs: WebEngage's user login and AppMetrica's
        // profile id.
        bridge.setUserId("learner-7")
        assertEquals("learner-7", WebEngage.get().user().userId)
        assertEquals("learner-7", AppMetrica.profileId)

        bridge.showRating()
        idle()
        assertTrue(ShadowLog.getLogsForTag("PlayCore").any { "requestInAppReview" in it.msg })
    }

    @Test
    fun paymentConnectionFailsWithoutBazaarAndConnectsWithIt() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        val bridge = bridge(activity)
        // No Bazaar package is installed yet, so the stub reports failure, and the status the page
        // can query matches what it was pushed.
        bridge.startPaymentConnection()
        idle()
        assertEquals("javascript:poolakiStatus(\"failed\");", jsCalls().last())
        assertEquals("failed", bridge.getPaymentConnectionStatus())

        installBazaar(activity)
        bridge.startPaymentConnection()
        idle()
        assertEquals("javascript:poolakiStatus(\"connected\");", jsCalls().last())
        assertEquals("connected", bridge.getPaymentConnectionStatus())

        // Destroying the activity disconnects, which the status getter then reports.
        controller.pause().stop().destroy()
        assertEquals("disconnected", bridge.getPaymentConnectionStatus())
    }

    @Test
    fun purchaseResultsReachThePage() {
        val activity = start()
        val bridge = bridge(activity)
        val request = """{"productId":"course-1","payload":"p-9","callback":"https://learning-portal.example/paid"}"""
        bridge.startPaymentConnection()
        idle()
        // The earlier connection failed, so the stub refuses the purchase with its own message,
        // which reaches the page as the argument.
        bridge.purchaseProduct(request)
        assertEquals("javascript:purchaseFailed(\"Not connected to Bazaar\");", jsCalls().last())

        installBazaar(activity)
        bridge.startPaymentConnection()
        idle()
        bridge.purchaseProduct(request)
        // Once connected, the stub cancels unless a purchase is queued.
        assertEquals("javascript:purchaseCanceled();", jsCalls().last())

        // A static that the stub clears when it delivers, so the next request in a later test is
        // not served from it.
        Payment.purchaseToDeliver = PurchaseInfo(
            "order-1", "token-1", "p-9", "org.calvanex.twa", PurchaseState.PURCHASED,
            1700000000000, "course-1", "{}", "sig"
        )
        bridge.purchaseProduct(request)
        // The result is expected as JSON of all nine PurchaseInfo fields in declaration order,
        // with the state as its enum name and the time as a string. It is URL-encoded into the
        // request's callback URL as the "json" parameter, which is then loaded.
        val json = """{"orderId":"order-1","purchaseToken":"token-1","payload":"p-9",""" +
            """"packageName":"org.calvanex.twa","purchaseState":"PURCHASED",""" +
            """"purchaseTime":"1700000000000","productId":"course-1","originalJson":"{}",""" +
            """"dataSignature":"sig"}"""
        assertEquals(
            "https://learning-portal.example/paid?json=" + URLEncoder.encode(json, "UTF-8"),
            loaded(activity)
        )
    }

    @Test
    fun fileChooserHandsThePickedFileOrNull() {
        val activity = start()
        val client = shadowOf(activity.webView).webChromeClient
        val answers = mutableListOf<List<Uri>?>()
        val callback = ValueCallback<Array<Uri>> { answers.add(it?.toList()) }
        val chooser = Intent(Intent.ACTION_GET_CONTENT).setType("*/*")
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("*/*")
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
            override fun createIntent() = chooser
        }

        // Returning true tells the WebView that the app owns the callback and must answer it.
        assertTrue(client.onShowFileChooser(activity.webView, callback, params))
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, started.intent.action)
        val file = Uri.parse("content://files/notes.pdf")
        // The result is matched to the request by its intent. RESULT_OK with a data URI gives a
        // one-element list.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(file))
        assertEquals(listOf(file), answers.last())

        client.onShowFileChooser(activity.webView, callback, params)
        // A cancel with no data must still answer, with null, so the page's file input is not left
        // waiting.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null)
        assertNull(answers.last())

        client.onShowFileChooser(activity.webView, callback, params)
        client.onShowFileChooser(activity.webView, callback, params)
        // The first of these two calls answers the callback still pending with null, giving 3
        // answers. The second call's callback is left open.
        assertEquals(3, answers.size)
        assertNull(answers.last())
    }

    @Test
    fun storesMapFromFlavors() {
        assertEquals(Store.BAZAAR, Store.getStoreByFlavor("bazaar"))
        assertEquals(Store.DIRECT, Store.getStoreByFlavor("direct"))
        // Matching is on exact flavor names, so "cafebazaar" is not taken as Bazaar.
        assertEquals(Store.UNKNOWN, Store.getStoreByFlavor("cafebazaar"))
        assertEquals(Store.PLAY, Store.getCurrentStore())
    }

    private fun installBazaar(activity: Activity) {
        // The stub's connect looks up this package name, so adding it makes the next connection
        // succeed.
        val info = PackageInfo().apply { packageName = "com.farsitel.bazaar" }
        shadowOf(activity.packageManager).installPackage(info)
    }
}
