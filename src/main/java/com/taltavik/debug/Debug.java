/*
 * Every log variant ends in print to standard output: tagged ones after a bit test against
 * logLevel, and verbose ones only once enable has run. The show, hide and cheat booleans are plain
 * static switches with no logic here. logException splits its output, sending a summary line to
 * standard output and the stack trace to the error stream.
 */
package com.taltavik.debug;

/**
 * The game's log and debug switches. Plain logs always print; tagged logs print when their tag
 * bit is set in logLevel. debugMode is set once by enable() and read by the debug-only code.
 */
public class Debug {
    public static boolean debugMode;
    /**
     * -1 has every bit set, so by default every tagged log prints.
     */
    public static int logLevel = -1;
    public static boolean showEntityInfo;
    public static boolean showEntityPosition;
    public static boolean showEntityBounds;
    public static boolean showDebugInfo;
    public static boolean hideGameObjects;
    public static boolean damageCheat;

    public static void enable() {
        debugMode = true;
    }

    public static void print(String message) {
        System.out.println(message);
    }

    /**
     * Same as logTagged; the tagged log, logLevel and logWithLevel all take this route too.
     */
    public static void print(String message, short tag) {
        logTagged(message, tag);
    }

    public static void log(String message) {
        print(message);
    }

    /** Prints when the tag's bit is set in logLevel, e.g. tag 64 with logLevel 231 prints. */
    public static void logTagged(String message, short tag) {
        // A tag of 0 never prints, and a tag with several bits prints if any one of them is set in
        // logLevel.
        if ((logLevel & tag) != 0)
            print(message);
    }

    public static void log(String message, short tag) {
        logTagged(message, tag);
    }

    public static void logLevel(String message, short tag) {
        logTagged(message, tag);
    }

    public static void logWithLevel(String message, short tag) {
        logTagged(message, tag);
    }

    /** Verbose lines print only in debug mode. */
    public static void logVerbose(String message) {
        if (debugMode)
            print(message);
    }

    public static void logException(String tag, Throwable e) {
        // The summary uses the throwable's toString, which carries its class and message.
        print("Exception in " + tag + ": " + e);
        e.printStackTrace();
    }
}
