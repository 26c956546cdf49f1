/*
 * The fields are volatile, so a write on either thread is seen by the other without a lock.
 */
package com.taltavik.riextensions.admanager;

/**
 * Shared between AdManager.downloadAdWithTimeout and its load thread: the ad being loaded,
 * whether the load has finished, and whether the waiting side gave up.
 */
public class Wrapp {
    public volatile Ad ad;
    public volatile boolean finished;
    public volatile boolean cancelled;
}
