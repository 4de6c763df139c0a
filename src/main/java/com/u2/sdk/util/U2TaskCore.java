/*
 * Blocking work belongs in doInBackground, and UI work in onPostExecute.
 */
package com.u2.sdk.util;

/** The two halves of a U2Task: work in the background, then its result on the main thread. */
public interface U2TaskCore<T> {
    T doInBackground();

    void onPostExecute(T result);
}
