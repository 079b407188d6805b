/*
 * Runs callback objects as AsyncTasks, with at most one tracked task per callback in a map guarded
 * by its own monitor. Each task calls onPrepareTask on the UI thread, onTask on a background
 * thread, then onPostTask on the UI thread, or onCancel in place of onPostTask once cancelled. An
 * entry leaves the map only through removeTask, which also cancels its task, so addTask returns
 * false for a callback still in the map even after its task has finished.
 */
package com.cysanix.cfw.internal;

import android.os.AsyncTask;

import com.cysanix.cfw.ITaskManager;

import java.util.HashMap;

public class TaskManager implements ITaskManager {
    private HashMap<TaskCallback, CallbackTask> mTaskCallbacks;
    private static TaskManager sInstance = null;

    private TaskManager() {
        mTaskCallbacks =  new HashMap<TaskCallback,CallbackTask>();
    }

    public static synchronized TaskManager getInstance() {
        if(sInstance == null) {
            sInstance = new TaskManager();
        }

        return sInstance;
    }

    @Override
    public boolean addTask(TaskCallback callback) {
        synchronized (mTaskCallbacks) {
            if(!mTaskCallbacks.containsKey(callback)) {
                CallbackTask t = new CallbackTask();
                t.callback = callback;
                mTaskCallbacks.put(callback, t);
                // The callback is set before execute because onPreExecute runs inside execute and
                // reads it; as with any AsyncTask, execute has to be called on the UI thread.
                t.execute();
                return true;
            }

            return false;
        }
    }

    @Override
    public boolean removeTask(TaskCallback callback) {
        synchronized (mTaskCallbacks) {
            if (mTaskCallbacks.containsKey(callback)) {
                CallbackTask t = mTaskCallbacks.get(callback);
                assert t!=null;
                // cancel(true) may interrupt the thread running onTask; the task then reports
                // through onCancel instead of onPostTask.
                t.cancel(true);
                mTaskCallbacks.remove(callback);
                return true;
            }

            return false;
        }
    }

    private class CallbackTask extends AsyncTask<Void, Void, Void> {
        public TaskCallback callback;

        public CallbackTask() {
            callback = null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            assert callback!=null;
            callback.onPrepareTask();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return runTask(voids);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            finishTask(aVoid);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            assert callback!=null;
            callback.onCancel();
        }

        protected Void runTask(Void... voids) {
            assert callback!=null;
            callback.onTask();
            return null;
        }

        protected void finishTask(Void void1) {
            super.onPostExecute(void1);
            assert callback!=null;
            callback.onPostTask();
        }
    }
}
