package org.calvanex.twa;

/**
 * The app's delegation service for trusted web activities.
 */
public class DelegationService extends com.google.androidbrowserhelper.trusted.DelegationService {
    /**
     * Only forwards to the superclass onCreate, so behaviour is whatever that class provides.
     */
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
