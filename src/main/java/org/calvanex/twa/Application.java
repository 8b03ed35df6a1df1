/*
 * Application subclass whose startup only runs the platform's default creation.
 */
package org.calvanex.twa;

/**
 * Our {@link android.app.Application}.
 */
public class Application extends android.app.Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
