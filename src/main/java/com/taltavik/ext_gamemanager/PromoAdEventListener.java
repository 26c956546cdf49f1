/*
 * Two callbacks: one carries the promo's link as a string, the other a web-view action id with
 * untyped params.
 */
package com.taltavik.ext_gamemanager;

import com.taltavik.riextensions.admanager.promoanims.PromoAnimationManager;

/**
 * Told when a promo ad is acted on: its link followed, or an action in its web view.
 */
public interface PromoAdEventListener {
    void onPromoAction(String promoUrl);

    void onWebViewAction(PromoAnimationManager.PromoWebViewAction actionId, Object params);
}
