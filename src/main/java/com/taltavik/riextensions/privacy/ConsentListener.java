package com.taltavik.riextensions.privacy;

/**
 * Callbacks for the outcome of a consent request, one per outcome.
 */
public interface ConsentListener {
    void onConsentGranted();

    //User did not consent
    void onConsentDenied();
}
