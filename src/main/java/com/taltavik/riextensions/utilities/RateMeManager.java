package com.taltavik.riextensions.utilities;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.LifeCycleEventListener;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Review state is held in statics. Instances exist only to be registered as lifecycle listeners,
 * and every callback here does nothing.
 */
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
     * Each call clears the review state and replaces the executor. Tasks already submitted to the
     * old executor still run after shutdown. Every call adds one more listener to the list.
     */
    public static void initialize(){
        reviewManager = null;
        reviewInfo = null;

        if(executor != null) executor.shutdown();
        // A single thread runs the completion callbacks in submission order, away from the Task
        // callback thread.
        executor = Executors.newSingleThreadExecutor();

        ExtensionManager.lifeCycleListeners.add(new RateMeManager());
    }

    public static long echoLong(long l){
        return l;
    }

    public static boolean echoBoolean(boolean l){
        return l;
    }

    @Override
    public void onPause(Object extra) {

    }

    @Override
    public void onResume(Object extra) {

    }

    @Override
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
