/*
 * A frame-counting timer: durations are given in seconds and stored in ticks at 60 per second, and
 * elapsed grows by one per tick or by dt per advance. advance reports true once elapsed exceeds
 * duration, resetting elapsed when autoReset is set, so a 0.5 second timer (30 ticks) fires on the
 * 31st tick. Most other methods are aliases that forward to start, stop, begin, tick, advance or
 * setSeconds. The constructor sets autoReset, but running stays false until start, begin or one of
 * their aliases is called.
 */
package com.taltavik.gamemanager;

public class Timer {
    /**
     * Ticks counted since the last reset; a float because advance takes fractional steps.
     */
    public float elapsed;
    /**
     * Length in ticks, that is seconds times 60.
     */
    public float duration;
    public boolean running;
    /**
     * When true, firing sets elapsed back to 0 so the timer fires again after another full
     * duration; when false, every later call keeps returning true.
     */
    public boolean autoReset;
    /**
     * While set, advance counts nothing and never fires.
     */
    public boolean paused;

    public boolean isRunning() {
        return running;
    }

    public void setAutoReset(boolean set) {
        autoReset = set;
    }

    public void setSeconds(float s) {
        setDuration(s);
    }

    public void start() {
        if (duration == -60) {
            return;
        }
        begin(false);
    }

    /** Starts again with a new length in seconds. */
    public void start(float seconds) {
        setSeconds(seconds);
        start();
    }

    /**
     * With maxExpire, elapsed starts at the duration truncated to whole ticks: duration 30.5 gives
     * elapsed 30, and the next tick makes it 31, which fires.
     */
    public void begin(boolean maxExpire) {
        running = true;
        resetElapsed();

        if (maxExpire) {
            elapsed = (int) duration;
        }
    }

    public void stop() {
        running = false;
        resetElapsed();
    }

    /**
     * @return the duration in seconds
     */
    public float getSeconds() {
        // Converts ticks back to seconds: 30 ticks give 0.5.
        return duration / 60f;
    }

    public final void resetElapsed() {
        elapsed = 0;
    }

    /**
     * Takes seconds: new Timer(2) counts 120 ticks.
     */
    public Timer(float sec) {
        setDuration(sec);
        setAutoReset(true);
    }

    public final void setDuration(float d) {
        // Changing the duration also clears elapsed, so a running timer starts its count over.
        duration = d * 60f;
        resetElapsed();
    }

    /**
     * Advances the timer by one tick.
     */
    public boolean tick() {
        return advance(1);
    }

    public boolean advance(float dt) {
        // A stopped or paused timer returns false without counting.
        if (!running || paused)
            return false;

        elapsed += dt;

        // Strictly greater, so elapsed equal to duration does not fire yet.
        if (elapsed > duration) {
            if (autoReset) {
                resetElapsed();
            }
            return true;
        }
        return false;
    }

    public void activate() {
        start();
    }

    public void deactivate() {
        stop();
    }

    public boolean update() {
        return tick();
    }

    public boolean update(float dt) {
        return advance(dt);
    }

    public boolean isActive() {
        return isRunning();
    }

    public boolean isEnabled() {
        return isRunning();
    }

    public void setInterval(float seconds) {
        setSeconds(seconds);
    }

    public float getInterval() {
        return getSeconds();
    }

    public void reset() {
        resetElapsed();
    }

    public void restart() {
        begin(false);
    }

    public void restart(boolean maxExpire) {
        begin(maxExpire);
    }

    /** A timer holds nothing to free; it only stops. */
    public void dispose() {
        stop();
    }

    public void deallocate() {
        stop();
    }

    public void release() {
        stop();
    }

    public void setTime(float seconds) {
        setSeconds(seconds);
    }

    /** Seconds in ticks: 0.2 gives 12. */
    public static float secondsToFrames(float seconds) {
        return seconds * 60f;
    }

    /** Ticks in seconds, as the constructor takes them: 10 gives 1/6. */
    public static float toDuration(int frames) {
        return frames / 60f;
    }

    /** The ticks counted since the start. */
    public int getCount() {
        // Truncates: an elapsed of 12.7 gives 12.
        return (int) elapsed;
    }

    public float getTime() {
        return getCount();
    }

    public float getElapsedTime() {
        return elapsed;
    }

    /** The duration in ticks. */
    public float getTotalTime() {
        return duration;
    }

    public float getIntervalFrames() {
        return duration;
    }

    /** One tick, or dt ticks; true when the timer fires. */
    public boolean isFinished() {
        // Each call advances the timer, so polling it twice in one frame counts two ticks.
        return tick();
    }

    public boolean isFinished(float dt) {
        return advance(dt);
    }

    public boolean hasFinished() {
        return tick();
    }

    public boolean updateScaled(float dt) {
        return advance(dt);
    }

    /**
     * speed is added as ticks per call: 3 advances elapsed by 3.
     */
    public boolean updateWithSpeed(int speed) {
        return advance(speed);
    }
}
