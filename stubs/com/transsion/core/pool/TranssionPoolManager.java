// Small working replacement of an outside library: a shared thread pool that runs each task; a task that throws is logged.
package com.transsion.core.pool;

import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class TranssionPoolManager {

    private static final String TAG = "TranssionPoolManager";
    private static final TranssionPoolManager INSTANCE = new TranssionPoolManager();

    private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "pool-task-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    });

    private TranssionPoolManager() {
    }

    public static TranssionPoolManager getInstance() {
        return INSTANCE;
    }

    /**
     * Runs the task on a pool thread. An exception thrown by the task is logged and does not
     * reach the thread, so the pool and the process keep running.
     */
    public void addTask(final Runnable task) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } catch (Throwable e) {
                    Log.e(TAG, "task failed", e);
                }
            }
        });
    }
}
