package com.solmerio.sclfamily.services;

import android.app.Service;
import android.util.Log;

/**
 * Base class for long-running background tasks.
 */
public abstract class BaseTaskService extends Service {

    private static final String TAG = "MyBaseTaskService";

    private int taskCount = 0;

    /**
     * All count changes go through this synchronized method, and the service stops itself whenever
     * the count reaches zero or below.
     */
    private synchronized void changeTaskCount(int delta) {
        timber.log.Timber.d("changeNumberOfTasks:" + taskCount + ":" + delta);
        taskCount += delta;

        if (taskCount <= 0) {
            // No more work to do, stop the service
            Log.d(TAG, "stopping");
            stopSelf();
        }
    }

    public void beginTask() {
        changeTaskCount(1);
    }

    public void endTask() {
        changeTaskCount(-1);
    }
}
