/*
 * Stand-in for Firebase's FirebaseApp (firebase-common is an AAR, not served as a jar): one app
 * per process, holding the application context.
 */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    static FirebaseApp instance;

    final Context context;

    FirebaseApp(Context context) {
        this.context = context;
    }

    public static FirebaseApp initializeApp(Context context) {
        if (instance == null)
            instance = new FirebaseApp(context.getApplicationContext());
        return instance;
    }
}
