/*
 * Declares one callback, with no arguments, for an earned ad reward.
 */
package com.taltavik.DynamicPanels;

/**
 * Told when a rewarded ad the game showed for it has earned its reward.
 */
public interface CustomAdEventListener {

    void onRewarded();
}
