/*
 * Stand-in for the ANR watchdog's lifecycle trail (the app.anr.watchdog extras are not served):
 * the lifecycle steps recorded since the last reset, as crash breadcrumbs.
 */
package app.anr.watchdog;

import crash.reporting.log.CrashLog;

import java.util.ArrayList;
import java.util.List;

public class LifecycleTracker {
    public static final List<String> steps = new ArrayList<>();

    public static synchronized void reset() {
        steps.clear();
    }

    public static synchronized void record(String step) {
        steps.add(step);
        CrashLog.log(step);
    }
}
