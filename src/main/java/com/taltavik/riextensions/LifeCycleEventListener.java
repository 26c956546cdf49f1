/*
 * Callbacks for the activity's lifecycle, each with an empty default body. The extra arguments
 * arrive as plain Object values, and the caller decides their content.
 */
package com.taltavik.riextensions;

/**
 * Registered in ExtensionManager.lifeCycleListeners and told of the activity's lifecycle; a
 * listener overrides only what it needs.
 */
public interface LifeCycleEventListener {
    default void onStart() {
    }

    default void onStop() {
    }

    default void onPause(Object extra) {
    }

    default void onResume(Object extra) {
    }

    default void onDestroy(Object extra) {
    }

    default void onBackKey(Object extra) {
    }

    default void onActivityResult(int requestCode, int resultCode, Object extra) {
    }
}
