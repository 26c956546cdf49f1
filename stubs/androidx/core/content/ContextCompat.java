/*
 * Stand-in for androidx.core's ContextCompat (androidx.core:core is an AAR, not served as a jar):
 * the called member, passed on to the platform's Context.
 */
package androidx.core.content;

import android.content.Context;

public class ContextCompat {

    /**
     * Context.checkSelfPermission needs API 23, unlike ContextCompat.
     */
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
