/*
 * Exposes app features to the web page's JavaScript through @JavascriptInterface methods. These
 * methods show toasts, report the store and version, forward payment calls to PoolakiPayment, tag
 * analytics users, or start the Play in-app review flow. The review flow chains two asynchronous
 * tasks: it requests a ReviewInfo, then launches the flow with it, and both steps share the
 * manager field.
 */
package org.calvanex.twa

import android.app.Activity
import android.util.Log
import android.webkit.JavascriptInterface
import android.widget.Toast

import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.webengage.sdk.android.WebEngage

import io.appmetrica.analytics.AppMetrica

class WebAppInterface(
    private val activity: Activity,
    private val poolakiPayment: PoolakiPayment
) {
    private lateinit var manager: ReviewManager

    @JavascriptInterface
    fun showToast(toast: String) {
        Toast.makeText(activity, toast, Toast.LENGTH_SHORT).show()
    }

    @JavascriptInterface
    fun setUserId(id: String) {
        // The same id logs the user into WebEngage and becomes the AppMetrica profile ID, so both
        // analytics services are keyed alike.
        WebEngage.get().user().login(id);
        AppMetrica.setUserProfileID(id);
    }

    @JavascriptInterface
    fun getStoreName(): String {
        return Store.getStoreName();
    }

    @JavascriptInterface
    fun getAppVersionCode(): String {
        // BuildConfig's version values are returned to the page, not read from the package.
        return BuildConfig.VERSION_CODE.toString()
    }

    @JavascriptInterface
    fun getAppVersionName(): String {
        return BuildConfig.VERSION_NAME
    }

    @JavascriptInterface
    fun startPaymentConnection() {
        poolakiPayment.startPaymentConnection()
    }

    @JavascriptInterface
    fun getPaymentConnectionStatus(): String {
        return poolakiPayment.getPaymentConnectionStatus()
    }

    @JavascriptInterface
    fun purchaseProduct(json: String) {
        poolakiPayment.purchaseProduct(json)
    }

    @JavascriptInterface
    fun showRating() {
        // A new manager is created and stored on every call. Only this method reads the lateinit
        // field, so it is always set before use.
        manager = ReviewManagerFactory.create(activity);
        val request: Task<ReviewInfo> = manager.requestReviewFlow();
        request.addOnCompleteListener { r ->
            if (r.isSuccessful) {
                val reviewInfo: ReviewInfo = r.result
                val flow = manager.launchReviewFlow(activity, reviewInfo)
                flow.addOnCompleteListener { t ->
                    if (t.isSuccessful) {
                        Log.d("review", "Review flow success.")
                    } else {
                        Log.d("review", "Review flow failed: " + t.exception)
                    }
                }
            }
        }
    }

    companion object {
        const val BridgeName = "Android";
    }
}
