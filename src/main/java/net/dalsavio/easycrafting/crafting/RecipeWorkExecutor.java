/*
 * Shared pool of daemon worker threads, numbered in their names, that runs recipe tasks off the
 * caller's thread; submit returns the Future so callers can cancel.
 */
package net.dalsavio.easycrafting.crafting;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

public final class RecipeWorkExecutor {
    /**
     * One less than the processor count, clamped to 1..2: 8 processors give 2, a single processor
     * gives 1.
     */
    private static final int THREAD_COUNT = Math.max(1, Math.min(2, Runtime.getRuntime().availableProcessors() - 1));
    private static final AtomicInteger THREAD_NUMBER = new AtomicInteger();
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(THREAD_COUNT, runnable -> {
        Thread thread = new Thread(runnable, "easy crafting recipe worker " + THREAD_NUMBER.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    });

    private RecipeWorkExecutor() {
    }

    public static Future<?> submit(Runnable task) {
        return EXECUTOR.submit(task);
    }
}
