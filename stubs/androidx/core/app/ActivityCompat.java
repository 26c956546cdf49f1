/*
 * Stand-in for androidx.core's ActivityCompat (androidx.core:core is an AAR, not served as a jar):
 * the called members, passed on to the platform's Activity.
 */
package androidx.core.app;

import android.app.Activity;

public class ActivityCompat {

    /**
     * Needs API 23 here; ActivityCompat also handles older devices.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}
