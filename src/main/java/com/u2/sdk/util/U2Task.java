/*
 * A small replacement for AsyncTask that sends the result to the main thread even when it is null.
 */
package com.u2.sdk.util;

import android.os.Handler;
import android.os.Looper;

/** Runs a U2TaskCore's doInBackground on the pool and posts its result to the main thread. */
public class U2Task<T> {
    private final U2TaskCore<T> core;

    public U2Task(U2TaskCore<T> core) {
        this.core = core;
    }

    public void execute() {
        // The handler is bound to the main looper, so execute may be called from any thread.
        final Handler main = new Handler(Looper.getMainLooper());
        ThreadPoolManager.getInstance().addTask(() -> {
            // If doInBackground throws, the pool task ends and onPostExecute never runs.
            final T result = core.doInBackground();
            main.post(() -> core.onPostExecute(result));
        });
    }
}
