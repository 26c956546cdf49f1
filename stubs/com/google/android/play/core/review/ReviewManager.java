/*
 * Stand-in for Play's in-app review (com.google.android.play:review is an AAR, not served as a
 * jar; the store can't be had): a review flow can be requested, and launching it shows nothing
 * and completes, as the real flow does when no review dialog is to be shown.
 */
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class ReviewManager {

    public Task<ReviewInfo> requestReviewFlow() {
        return Tasks.forResult(new ReviewInfo());
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        return Tasks.forResult(null);
    }
}
