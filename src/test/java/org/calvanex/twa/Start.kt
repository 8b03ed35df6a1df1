package org.calvanex.twa

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Starts the app as Android does, with Robolectric as the host; the README's start command runs it.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    /**
     * Asserts nothing: it prints the application class and the first loaded URL, so a run shows
     * the app came up.
     */
    @Test
    fun start() {
        println("Application: " + RuntimeEnvironment.getApplication().javaClass.name)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        println("Page loaded: " + shadowOf(activity.webView).lastLoadedUrl)
    }
}
