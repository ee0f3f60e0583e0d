package com.sydevia.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * One background worker that runs the app's short jobs (Wi-Fi scans, thumbnail loading) one
 * after the other, in the order given.
 */
public class BaseThreadPool {
    private static BaseThreadPool sInstance;

    private final ExecutorService mSinglePool;

    private BaseThreadPool() {
        mSinglePool = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "BaseThreadPool-single");
                t.setDaemon(true);
                return t;
            }
        });
    }

    public static synchronized BaseThreadPool getInstance() {
        if (sInstance == null) {
            sInstance = new BaseThreadPool();
        }
        return sInstance;
    }

    /** Queues the task on the worker. */
    public void doTaskBySinglePool(Runnable task) {
        if (task != null) {
            mSinglePool.execute(task);
        }
    }

    /**
     * Queues the task; it runs at the given thread priority (Thread.MIN_PRIORITY to
     * Thread.MAX_PRIORITY), and the worker's priority is restored afterwards.
     */
    public void doTaskBySinglePool(final Runnable task, final int priority) {
        if (task == null) {
            return;
        }
        final int p = Math.max(Thread.MIN_PRIORITY, Math.min(Thread.MAX_PRIORITY, priority));
        mSinglePool.execute(new Runnable() {
            @Override
            public void run() {
                Thread worker = Thread.currentThread();
                int old = worker.getPriority();
                worker.setPriority(p);
                try {
                    task.run();
                } finally {
                    worker.setPriority(old);
                }
            }
        });
    }
}
