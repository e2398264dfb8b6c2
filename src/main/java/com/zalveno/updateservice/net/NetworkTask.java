package com.zalveno.updateservice.net;

import android.os.AsyncTask;

/**
 * The base of the app's network tasks: an AsyncTask that runs its request in the background and
 * reports on the main thread.
 */
public abstract class NetworkTask extends AsyncTask<Object, Object, Object> {

    /** Starts the task, unless it has been started already. */
    protected void startIfIdle() {
        if (getStatus() == Status.PENDING) {
            execute();
        }
    }

    /** Clears what a subclass kept of an earlier run; there is nothing here to clear. */
    protected void reset() {
    }
}
