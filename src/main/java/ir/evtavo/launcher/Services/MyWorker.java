/*
 * A WorkManager worker that only logs a message and returns success; PushNotification enqueues it
 * when a message carries a data payload.
 */
package ir.evtavo.launcher.Services;

import android.content.Context;
import android.util.Log;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class MyWorker extends Worker {

    private static final String TAG = "MyWorker";

    public MyWorker(
            Context appContext,
            WorkerParameters params) {
        super(appContext, params);
    }

    @Override
    public Result doWork() {

        Log.d(TAG, "Performing long running task in scheduled job");
        return Result.success();
    }
}
