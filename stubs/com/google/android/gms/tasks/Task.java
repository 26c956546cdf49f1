/*
 * Stand-in for Google Play services' Task (play-services-tasks is an AAR, not served as a jar).
 * The stand-ins here hand out tasks that are already complete (see Tasks); listeners run at once
 * on the calling thread.
 */
package com.google.android.gms.tasks;

import android.app.Activity;

public abstract class Task<T> {

    public abstract boolean isSuccessful();

    public abstract T getResult();

    public abstract Exception getException();

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        // Calls the listener at once on this thread; real Task posts listeners to the main thread.
        listener.onComplete(this);
        return this;
    }

    public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener) {
        return addOnCompleteListener(listener);
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        if (isSuccessful())
            listener.onSuccess(getResult());
        return this;
    }
}
