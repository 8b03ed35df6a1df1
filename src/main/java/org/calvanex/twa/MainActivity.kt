/*
 * Hosts a web portal in a WebView and bridges it to native features. The page loads with the store
 * name as a query value, and a JavaScript interface exposes the activity and the payment helper to
 * it. Native events go back by evaluating named global functions. Payment results, lifecycle
 * events and the app-open count all go through callJavaScriptFunction, which needs webView to be
 * assigned, so setupWebView must run before any of them. Notification intents with a "url" extra
 * load that link only when it shares scheme and host with the portal address.
 */
package org.calvanex.twa

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import org.json.JSONObject

class MainActivity : ComponentActivity() {
    lateinit var webView: WebView
    private lateinit var appUpdateManager: AppUpdateManager
    private var doubleBackToExitPressedOnce = false
    private lateinit var storage: Storage
    /**
     * Also serves as the reference origin in isPortalUrl, where only its scheme and host are
     * compared.
     */
    private val url = "https://learning-portal.example/?client=mobile&channel=" + Store.getStoreName()
    /**
     * Registered at construction because result launchers must be registered before the activity
     * is started; the callback ignores whether permission was granted.
     */
    private val requestPermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { }
    /**
     * These callbacks use webView, so they assume setupWebView has already assigned it; a
     * successful purchase navigates to the returned callback URL rather than calling a JS
     * function.
     */
    private val poolakiPayment: PoolakiPayment = PoolakiPayment(this) {
        connectionStatus { status -> callJavaScriptFunction("poolakiStatus", status) }
        purchaseSucceed { callbackUrl -> webView.loadUrl(callbackUrl) }
        purchaseFailed { message -> callJavaScriptFunction("purchaseFailed", message) }
        purchaseCanceled { callJavaScriptFunction("purchaseCanceled") }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        val preferences = getSharedPreferences("preferences", MODE_PRIVATE)
        storage = Storage(preferences)
        appUpdateManager = AppUpdateManagerFactory.create(this)

        checkAppUpdate()
        // Must precede the payment connection and the JavaScript calls below, since both need
        // webView to be assigned.
        setupWebView()
        setupBackPressed()
        if (Store.getCurrentStore() == Store.BAZAAR) {
            // The connection is opened only for the Bazaar store, while onDestroy calls disconnect
            // for every store.
            poolakiPayment.startPaymentConnection()
            Log.d("url", "setup bazaar")
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            checkNotificationPermission()
        }
        // Covers a notification that started the activity; notifications arriving while it exists
        // come through onNewIntent instead.
        handleNotificationData(intent)
        // The count is sent as a quoted string, so an open count of 3 reaches the page as "3".
        callJavaScriptFunction("onCreate", storage.getAppOpenCount().toString())
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleNotificationData(intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        poolakiPayment.disconnect()
        callJavaScriptFunction("onDestroy")
    }

    private fun checkAppUpdate() {
        appUpdateManager.appUpdateInfo.addOnSuccessListener { appUpdateInfo ->
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE)
                appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)
        }
    }

    private fun setupWebView() {
        webView = findViewById(R.id.web_view)
        val settings: WebSettings = webView.settings
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        webView.webChromeClient = MainWebChromeClient(this)
        webView.webViewClient = MainWebViewClient()
        webView.loadUrl(url)
        Log.d("url", url)
        webView.addJavascriptInterface(WebAppInterface(this, poolakiPayment), WebAppInterface.BridgeName)
    }

    private fun setupBackPressed() {
        val onBackPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (webView.canGoBack()) {
                    webView.goBack()
                } else {
                    handleDoubleBackToExit()
                }
            }
        }
        // Tied to this activity as lifecycle owner, so the callback only receives back presses
        // while the activity is at least started.
        onBackPressedDispatcher.addCallback(this, onBackPressedCallback)
    }

    /**
     * The first press sets the flag and shows a toast, and the delayed task clears it after 2000
     * ms. A second press inside that window calls finishAffinity, which finishes every activity of
     * this task with the same affinity.
     */
    private fun handleDoubleBackToExit() {
        if (doubleBackToExitPressedOnce) {
            finishAffinity()
        } else {
            doubleBackToExitPressedOnce = true
            Toast.makeText(this, R.string.exit_message, Toast.LENGTH_SHORT).show()
            Handler(Looper.getMainLooper()).postDelayed({
                doubleBackToExitPressedOnce = false
            }, 2000)
        }
    }

    /**
     * Null params are dropped before joining, so ("f", "a", null) yields javascript:f("a"); and no
     * params yields f();. JSONObject.quote escapes quotes and backslashes so each value stays one
     * literal. The evaluation result is discarded.
     */
    internal fun callJavaScriptFunction(functionName: String, vararg params: String?) {
        // Each argument is passed as an escaped JS string literal
        val jsCode = "javascript:$functionName(${params.filterNotNull().joinToString(",") { JSONObject.quote(it) }});"
        Log.d("CallJavaScriptFunction", jsCode)
        webView.evaluateJavascript(jsCode, null)
    }

    private fun checkNotificationPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
            Log.d("Permissions", "Notification permission is Granted.")
        } else {
            requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    private fun handleNotificationData(intent: Intent?) {
        // A missing extra or a link that isPortalUrl rejects leaves the current page unchanged.
        intent?.getStringExtra("url")?.takeIf(::isPortalUrl)?.also(webView::loadUrl)
    }

    /**
     * Compares only scheme and host, case-insensitively, so any path or query on the portal host
     * is accepted. A link without a scheme or host yields null parts, and a null compared to the
     * non-null base part gives false.
     */
    private fun isPortalUrl(link: String): Boolean {
        val target = Uri.parse(link)
        val base = Uri.parse(url)
        return target.scheme.equals(base.scheme, ignoreCase = true) &&
            target.host.equals(base.host, ignoreCase = true)
    }
}
