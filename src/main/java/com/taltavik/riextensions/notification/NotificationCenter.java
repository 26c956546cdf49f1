/*
 * initialize stores both package names in static fields, which stay null until it is called and
 * are replaced by each later call.
 */
package com.taltavik.riextensions.notification;

/**
 * The packages of the application and of its main activity, which notifications open.
 */
public class NotificationCenter {
    public static String applicationPackage;
    public static String mainActivityPackage;

    public static void initialize(String applicationPackage, String mainActivityPackage) {
        NotificationCenter.applicationPackage = applicationPackage;
        NotificationCenter.mainActivityPackage = mainActivityPackage;
    }
}
