/*
 * checkAndRequest stores the parsed level and asks at once for a level of 0 or less.
 * onLevelCleared asks once the cleared level reaches the stored one. The static requested flag
 * lets the permission be asked at most once per process, whichever path gets there first.
 */
package com.taltavik.platform;

import com.taltavik.riextensions.utilities.scheduledNotifications.NotificationManager;

/**
 * When to ask for Android's notification permission, as the remote config value
 * "postNotificationPermissionCondition" says: the number of the level after whose clearing to ask
 * (0 or less: at once); no value, a value that is no number, or a desktop: never.
 */
public class PostNotificationRuntimePermissionManager {
    public static int requiredLevel = -1;
    public static boolean requested;

    public static void checkAndRequest(String condition) {
        if (condition == null) {
            return;
        }
        try {
            requiredLevel = Integer.parseInt(condition.trim());
        } catch (NumberFormatException e) {
            requiredLevel = -1;
            return;
        }
        if (requiredLevel <= 0) {
            request();
        }
    }

    public static void onLevelCleared(int level) {
        // Example: condition "5" stores 5, so clearing level 4 does nothing and level 5 or higher
        // asks. The stored -1 never asks here.
        if (requiredLevel > 0 && level >= requiredLevel) {
            request();
        }
    }

    public static void request() {
        if (requested || PlatformService.isDesktop()) {
            return;
        }
        requested = true;
        NotificationManager.requestNotificationPermission();
    }
}
