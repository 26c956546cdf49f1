/*
 * Stand-in for the ANR watchdog's message-queue mode (the app.anr.watchdog extras are not
 * served): it times each message the main looper dispatches and records one that takes longer
 * than five seconds in the lifecycle trail.
 */
package app.anr.watchdog;

import android.os.Looper;
import android.os.SystemClock;
import android.util.Printer;

public class MessageQueueWatcher implements Printer {
    long dispatchStart;

    public MessageQueueWatcher() {
        Looper.getMainLooper().setMessageLogging(this);
    }

    @Override
    public void println(String line) {
        if (line.startsWith(">>>>>")) {
            dispatchStart = SystemClock.uptimeMillis();
        } else if (line.startsWith("<<<<<")) {
            long took = SystemClock.uptimeMillis() - dispatchStart;
            if (took > 5000)
                LifecycleTracker.record("ANR_message_" + took + "ms");
        }
    }
}
