package com.taltavik.riextensions.utilities;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.taltavik.riextensions.ExtensionManager;

/**
 * Does nothing unless reviewInfo was already obtained. ExtensionManager.context must be an
 * Activity, or the cast throws ClassCastException.
 */
public final class RateMeManager$2 implements Runnable {

    @Override
    public void run() {
        if (RateMeManager.reviewInfo != null) {
            // reviewManager is dereferenced unchecked, so it must be non-null whenever reviewInfo
            // is set.
            Task task = RateMeManager.reviewManager.launchReviewFlow((Activity) ExtensionManager.context, RateMeManager.reviewInfo);

            RateMeManager.echoLong(System.currentTimeMillis());
            RateMeManager.echoBoolean(true);

            task.addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> completedTask) {
                    // Completion handling moves onto RateMeManager's executor, so onDialogueClosed
                    // runs on that thread, not the main thread.
                    RateMeManager.executor.submit(new Runnable() {
                        @Override
                        public void run() {
                            RateMeManager.logStatus("task " + completedTask.getResult());
                            if (completedTask.getException() != null) {
                                RateMeManager.logStatus("getException " + completedTask.getException());
                            }

                            RateMeManager.echoBoolean(false);

                            // Reading the field once into a local means a concurrent change
                            // between the null check and the call cannot cause a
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
}
