package app.extensions.util;

/**
 * Console logger that prints with a fixed tag while {@link #enabled} is set.
 */
public class DebugLog
{
    /** Off by default. */
    public static boolean enabled = false;

    /**
     * The caller still builds the message string even when logging is disabled.
     */
    public static void log(String msg)
    {
        if (!enabled) return;
        System.out.println("<<RI_EXTENSIONS>>  " + msg);
    }
}
