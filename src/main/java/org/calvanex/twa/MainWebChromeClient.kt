/*
 * Serves HTML file inputs in the WebView with the system picker. onShowFileChooser stores the
 * page's callback and launches the chooser intent, and the launcher's result answers that
 * callback. At most one callback is pending, and it is cleared after being answered so it is never
 * invoked twice. Constructing this registers an activity result launcher, so it must happen before
 * the activity is started.
 */
package org.calvanex.twa

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts

class MainWebChromeClient(private val activity: ComponentActivity) : WebChromeClient() {

    /**
     * Pending page callback; it must receive one value, either URIs or null, or the file input
     * stays waiting.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null

    private val fileChooserLauncher: ActivityResultLauncher<Intent> =
        activity.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val data = result.data
            if (result.resultCode == Activity.RESULT_OK && data != null) {
                // Only the single URI in dataString is returned; a null dataString sends null,
                // which the page treats as a cancelled pick.
                val uris = data.dataString?.let { arrayOf(Uri.parse(it)) }
                filePathCallback?.onReceiveValue(uris)
            } else {
                filePathCallback?.onReceiveValue(null)
            }
            filePathCallback = null
        }

    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>,
        fileChooserParams: FileChooserParams?
    ): Boolean {
        // An earlier unanswered callback is cancelled with null before being replaced.
        this.filePathCallback?.onReceiveValue(null)
        this.filePathCallback = filePathCallback

        val intent = fileChooserParams?.createIntent()
        return try {
            intent?.let { fileChooserLauncher.launch(it) }
            true
        } catch (e: Exception) {
            // Returning false tells the WebView no chooser was shown, so the stored callback is
            // dropped instead of answered.
            this.filePathCallback = null
            false
        }
    }

}
