/*
 * Only onAdRewarded must be implemented; the defaults map Game's names onto the other methods, so
 * no connection arrives as onAdClosed and no video as onAdFailed.
 */
package com.taltavik.newgameproject.menu;

/**
 * Told about a rewarded video that Game.showRewardedVideo shows for it: the reward, or one of the
 * two ways it can fail to show (no connection, no video). Game calls the delegates' names.
 */
public interface AdEventListener {
    void onAdRewarded();

    default void onAdFailed() {
    }

    default void onAdClosed() {
    }

    default void onRewardGranted() {
        onAdRewarded();
    }

    default void onNoInternet() {
        onAdClosed();
    }

    default void onVideoUnavailable() {
        onAdFailed();
    }
}
