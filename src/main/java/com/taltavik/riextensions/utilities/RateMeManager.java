/*
 * Runs the Play in-app review flow in two asynchronous steps: requestReview asks the ReviewManager
 * for a ReviewInfo and, on success, posts launchReview to the main thread, which shows the flow.
 * When the flow finishes, its result is logged on a single-thread executor and the static
 * dialogueListener is told the dialogue closed. All state is static and shared, so initialize must
 * run first to create the executor.
 */
package com.taltavik.riextensions.utilities;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.LifeCycleEventListener;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RateMeManager implements LifeCycleEventListener {
    public static ReviewManager reviewManager;
    public static ReviewInfo reviewInfo;
    public static ExecutorService executor;
    public static RateMeDialogueListener dialogueListener;

    public static void logStatus(String s){
        log(s);
    }
    public static void log(String s){
        Debug.log("RATE_ME " + s);
    }

    /**
     * Clears any earlier manager and ReviewInfo so launchReview cannot reuse a stale flow, and
     * shuts down the previous executor before replacing it; each call still registers one more
     * listener instance.
     */
    public static void initialize(){
        reviewManager = null;
        reviewInfo = null;

        if(executor != null) executor.shutdown();
        executor = Executors.newSingleThreadExecutor();

        ExtensionManager.lifeCycleListeners.add(new RateMeManager());
    }

    /**
     * Asks the store for a review flow and, once it is granted, launches it on the main thread.
     */
    public static void requestReview(){
        // The context is cast to Activity, so ExtensionManager.context must hold an Activity here
        // or the cast throws.
        reviewManager = ReviewManagerFactory.create((Activity) ExtensionManager.context);
        reviewManager.requestReviewFlow().addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(@NonNull Task<ReviewInfo> requestTask) {
                // On failure reviewInfo keeps its previous value, which is null after initialize,
                // so nothing is launched.
                if (!requestTask.isSuccessful()) {
                    logStatus("review flow refused " + requestTask.getException());
                    return;
                }
                reviewInfo = requestTask.getResult();
                Utility.runOnMainThread(launchReview);
            }
        });
    }

    public static final Runnable launchReview = new Runnable() {

        @Override
        public void run() {
            // Guards against a launch before any successful request, or after initialize has
            // cleared the info.
            if (RateMeManager.reviewInfo != null) {
                Task task = RateMeManager.reviewManager.launchReviewFlow((Activity) ExtensionManager.context, RateMeManager.reviewInfo);

                RateMeManager.echoLong(System.currentTimeMillis());
                RateMeManager.echoBoolean(true);

                task.addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> completedTask) {
                        // The follow-up work runs on the executor, so initialize must have created
                        // it before the flow completes.
                        RateMeManager.executor.submit(new Runnable() {
                            @Override
                            public void run() {
                                if (completedTask.isSuccessful()) RateMeManager.logStatus("task " + completedTask.getResult());
                                if (completedTask.getException() != null) {
                                    RateMeManager.logStatus("getException " + completedTask.getException());
                                }

                                RateMeManager.echoBoolean(false);

                                // Read once into a local so a concurrent change to the static
                                // field between the null check and the call cannot cause a
                                // NullPointerException.
                                RateMeDialogueListener listener = RateMeManager.dialogueListener;
                                if(listener != null) listener.onDialogueClosed();
                            }
                        });
                    }
                });
                task.addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        System.currentTimeMillis();
                    }
                });
            }
        }
    };

    /**
     * Both echo methods return their argument unchanged.
     */
    public static long echoLong(long l){
        return l;
    }

    public static boolean echoBoolean(boolean l){
        return l;
    }

    /**
     * Every lifecycle callback below is empty, so the registered listener has no effect on pause,
     * resume, restart, destroy, activity results, start or stop.
     */
    @Override
    public void onPause(Object extra) {

    }

    @Override
    public void onResume(Object extra) {

    }

    public void onRestart(Object extra) {

    }

    @Override
    public void onDestroy(Object extra) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Object extra) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

}
