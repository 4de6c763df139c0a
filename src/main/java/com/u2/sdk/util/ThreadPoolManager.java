/*
 * The single shared executor behind U2Task and direct background calls. The cached pool adds
 * threads on demand, so blocking requests and the pay poll's sleeps never wait behind each other.
 */
package com.u2.sdk.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The SDK's background threads. */
public class ThreadPoolManager {
    private static final ThreadPoolManager INSTANCE = new ThreadPoolManager();
    private final ExecutorService pool = Executors.newCachedThreadPool();

    public static ThreadPoolManager getInstance() {
        return INSTANCE;
    }

    public void addTask(Runnable task) {
        pool.execute(task);
    }
}
