/*
 * Checks when a Timer fires by calling tick() or update() directly. Each test sets the timer's
 * state with start, activate, begin, paused or deactivate, then counts ticks with ticksToFire.
 */
package com.taltavik.gamemanager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Timers count ticks at 60 a second and fire once their duration is passed. */
public class TimerTest {

    /**
     * Returns the 1-based tick on which tick() first reports firing, or -1 after 1000 ticks
     * without it. That bound is far past any duration used here; 0.5 s is 30 ticks.
     */
    public static int ticksToFire(Timer timer) {
        for (int i = 1; i <= 1000; i++)
            if (timer.tick()) return i;
        return -1;
    }

    @Test
    public void halfSecondTimerFiresOnTick31AndStartsOver() {
        Timer timer = new Timer(0.5f);
        timer.start();
        // 0.5 s at 60 ticks a second is 30 ticks, and the timer fires once the count has passed
        // that, so on tick 31.
        org.junit.Assert.assertEquals(31, ticksToFire(timer));
        // Auto-reset is on by default, so the next round takes as long.
        org.junit.Assert.assertEquals(31, ticksToFire(timer));
    }

    @Test
    public void withoutAutoResetItFiresOnEveryLaterTick() {
        Timer timer = new Timer(0.5f);
        timer.setAutoReset(false);
        timer.activate();
        ticksToFire(timer);
        // ticksToFire has already used up the first firing, so these calls only return true
        // because the timer never resets.
        assertTrue(timer.update());
        assertTrue(timer.update());
    }

    @Test
    public void stoppedPausedAndUnstartedTimersNeverFire() {
        Timer timer = new Timer(0.1f);
        assertFalse(timer.isActive());
        // A timer that was never started stays silent for all 1000 ticks.
        org.junit.Assert.assertEquals(-1, ticksToFire(timer));
        timer.start();
        timer.paused = true;
        org.junit.Assert.assertEquals(-1, ticksToFire(timer));
        timer.paused = false;
        timer.deactivate();
        org.junit.Assert.assertEquals(-1, ticksToFire(timer));
        // setSeconds(-1) marks a timer that start leaves off.
        timer.setSeconds(-1);
        timer.start();
        assertFalse(timer.isRunning());
    }

    @Test
    public void beginAtMaxFiresOnTheNextTick() {
        Timer timer = new Timer(0.5f);
        timer.begin(true);
        assertTrue(timer.tick());
    }
}
