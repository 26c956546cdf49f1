/*
 * Gets the request code back, with the asked permissions and the grant results at matching
 * indexes.
 */
package com.taltavik.riextensions.privacy;

/**
 * Told the answer to a runtime permission request.
 */
public interface PermissionResultListener {
    void onPermissionResult(int requestCode, String[] permissions, int[] grantResults);
}
