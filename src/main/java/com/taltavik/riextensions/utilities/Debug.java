/*
 * Gates console logging behind a shared static flag: log and logWithValue print a fixed prefix to
 * standard output, and logException frames an exception's tag and text between banner lines before
 * printing its stack trace. setLoggingEnabled flips the flag for every caller at once.
 */
package com.taltavik.riextensions.utilities;

public class Debug {

    public static boolean verbose = true;

    public static boolean debugMode;

    public static boolean loggingEnabled = true;

    public static final Object engineTag = "engine";
    public static final Object warningTag = "warning";
    public static final Object soundTag = "sound";
    public static final Object gamePopupTag = "game_popup";


    public static void setLoggingEnabled(boolean loggingEnabled) {
        Debug.loggingEnabled = loggingEnabled;
    }

    public static void log(String log) {
        if(!loggingEnabled) return;
        System.out.println("<<RI_EXTENSIONS>>  " + log);
    }

    public static void logWithValue(String key, Object value) {
        if(!loggingEnabled) return;
        System.out.println("<<RI_EXTENSIONS>>  " + key);
    }

    public static void logException(String tag, Throwable e) {
        if(!loggingEnabled) return;
        log("=========================Exception==============================");
        log("TAG:" + '\t' + tag);
        log("EXCEPTION:" + "\t" + e);
        log("STACK_TRACE:" +"\t");
        // The stack trace goes to standard error through printStackTrace rather than through log,
        // so it carries no prefix and ignores nothing but the check above.
        e.printStackTrace();
        log("====================================================================");
    }


}
