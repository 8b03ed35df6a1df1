package org.calvanex.twa

import android.webkit.WebViewClient

/**
 * Keeps the portal's navigation inside the app's WebView.
 */
class MainWebViewClient : WebViewClient()
