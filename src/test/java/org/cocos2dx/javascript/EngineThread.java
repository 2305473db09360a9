package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Plays the engine's script thread: the script calls the Java side from its own thread, while the
 * main looper keeps running.
 */
public class EngineThread {

    private static final ExecutorService ENGINE = Executors.newSingleThreadExecutor(r -> new Thread(r, "GLThread"));

    /** Runs the call on the engine thread, running the main looper until it returns. */
    public static <T> T call(Callable<T> callable) throws Exception {
        Future<T> future = ENGINE.submit(callable);
        while (!future.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(2);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return future.get();
    }

    /** Lets ms pass: the main looper's clock and real time for the worker threads. */
    public static void waitMs(long ms) throws InterruptedException {
        for (long passed = 0; passed < ms; passed += 10) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
