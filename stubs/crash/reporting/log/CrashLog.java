/*
 * Stand-in for the crash reporter's breadcrumb log (not served as a jar; its server can't be
 * had): the latest breadcrumbs are kept in memory, oldest dropped first, and written to the log.
 */
package crash.reporting.log;

import android.util.Log;

import java.util.ArrayDeque;

public class CrashLog {
    public static final ArrayDeque<String> breadcrumbs = new ArrayDeque<>();

    public static synchronized void log(String breadcrumb) {
        if (breadcrumbs.size() == 100)
            breadcrumbs.removeFirst();
        breadcrumbs.addLast(breadcrumb);
        Log.i("CrashLog", breadcrumb);
    }
}
