/*
 * Runs three hooks of a subclass in a fixed order: onPreExecute on the UI thread, doInBackground
 * on a worker from a pool shared by every task, then onPostExecute posted back to the UI thread.
 * Each step is started from inside the one before it, so a later hook sees what an earlier one
 * set.
 */
package com.norvonix.sdcardstorage.filemanage.rs;

import android.app.Activity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A background task: onPreExecute on the UI thread, doInBackground on a worker thread, then
 * onPostExecute on the UI thread.
 */
public abstract class AppBgTask {

    /**
     * Cached pool: a new thread is made when none is idle, so concurrent tasks do not wait on each
     * other.
     */
    private static final ExecutorService worker = Executors.newCachedThreadPool();
    private final Activity activity;

    public AppBgTask(Activity activity) {
        this.activity = activity;
    }

    public abstract void onPreExecute();

    public abstract void doInBackground();

    public abstract void onPostExecute();

    public void execute() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onPreExecute();
                worker.execute(new Runnable() {
                    @Override
                    public void run() {
                        doInBackground();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onPostExecute();
                            }
                        });
                    }
                });
            }
        });
    }
}
