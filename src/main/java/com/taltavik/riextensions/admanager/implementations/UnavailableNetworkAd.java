/*
 * cache fails at once after stamping prepare, and show reports the ad dismissed at once, so
 * neither call waits on anything.
 */
package com.taltavik.riextensions.admanager.implementations;

import com.taltavik.riextensions.admanager.Ad;
import com.taltavik.riextensions.admanager.AdManager;

/**
 * A network of the waterfall whose SDK is not part of this build: every load fails with that
 * reason and the waterfall goes on to the next network.
 */
public abstract class UnavailableNetworkAd extends Ad {

    private final String network;

    protected UnavailableNetworkAd(String network) {
        this.network = network;
    }

    /**
     * Does nothing, since there is no SDK to register.
     */
    public static void register() {
    }

    @Override
    public boolean cache(String spot, String adUnitId) {
        prepare();
        // The message names the network given by the subclass, for instance "AdMob SDK is not in
        // this build".
        reportError(network + " SDK is not in this build");
        return false;
    }

    @Override
    public void show(String spot) {
        AdManager.markAdDismissed();
    }

    @Override
    public void cancel() {
    }

    @Override
    public boolean isReady() {
        return false;
    }
}
