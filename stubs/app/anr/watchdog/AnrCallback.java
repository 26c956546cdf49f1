/*
 * Stand-in for the ANR watchdog's callback (the app.anr.watchdog extras are not served; the
 * watchdog itself is com.github.anrwatchdog's ANRWatchDog): told of a stall and of a long delay.
 */
package app.anr.watchdog;

import com.github.anrwatchdog.ANRError;

public interface AnrCallback {
    void onAnr(ANRError error);

    void onAnrDelay(long delayMillis);
}
