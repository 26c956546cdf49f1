/*
 * Checks that ExtensionGDX.queueTask and runPendingTasks pass tasks between threads without losing
 * or repeating any. A task queued from inside a running task still runs in the same pass, and
 * 100000 tasks queued by a loader thread, while this thread keeps draining, each run exactly once.
 */
package com.taltavik.ext_gamemanager;

import static org.junit.Assert.assertEquals;

import com.taltavik.riextensions.utilities.ArrayList;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

/** The task queue that every frame runs (GameGDX.render -> ExtensionGDX.onUpdate -> runPendingTasks). */
public class ExtensionGDXTest {

    @Test
    public void everyTaskQueuedFromAnotherThreadRunsOnceWhilePassesRun() throws Exception {
        // A fresh queue, so tasks left by other tests cannot change the count.
        ExtensionGDX.pendingTasks = new ArrayList<>(); // as ExtensionGDX.initialize() starts it
        final AtomicInteger ran = new AtomicInteger();
        final Runnable count = ran::incrementAndGet;
        // A task that queues another: the new one runs in the same pass.
        ExtensionGDX.queueTask(() -> ExtensionGDX.queueTask(count));
        ExtensionGDX.runPendingTasks();
        assertEquals(1, ran.get());

        // A loading thread queues tasks while the render thread runs its passes.
        Thread loader = new Thread(() -> {
            for (int i = 0; i < 100000; i++) {
                ExtensionGDX.queueTask(count);
                for (int j = 0; j < 20; j++) Thread.onSpinWait();
            }
        });
        loader.start();
        while (loader.isAlive()) ExtensionGDX.runPendingTasks();
        ExtensionGDX.runPendingTasks();
        ExtensionGDX.runPendingTasks();
        // Worked: 1 task from the first pass plus the loader's 100000 makes 100001.
        assertEquals(100001, ran.get());
    }
}
