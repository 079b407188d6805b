/*
 * Runs a Callable on the AsyncTask background thread and reports to an AsyncCallback on the main
 * thread. Callers chain setCallable and setCallback before execute. doInBackground stores any
 * thrown Exception, and onPostExecute uses that stored field to choose between onExcept and
 * onResult.
 */
package com.cysanix.launcher.oneshot.async;

import android.os.AsyncTask;

import com.cysanix.launcher.oneshot.helper.Logger2;

import java.util.concurrent.Callable;

public class CallableTask<T> extends AsyncTask<Void, Void, T> {

    private Callable<T> callable;
    private AsyncCallback<T> listener;
    private Exception exception;

    public CallableTask<T> setCallable(Callable<T> callable) {
        this.callable = callable;
        return this;
    }

    public CallableTask<T> setCallback(AsyncCallback<T> listener) {
        this.listener = listener;
        attachExecutor(listener);
        return this;
    }

    /**
     * A listener that implements AsyncExecutorAware is given a reference to this task, so it can
     * reach the task when the result arrives.
     */
    private void attachExecutor(AsyncCallback<T> listener) {
        if (listener instanceof AsyncExecutorAware<?>) {
            ((AsyncExecutorAware<T>) listener).setAsyncExecutor(this);
        }
    }

    @Override
    protected T doInBackground(Void... params) {
        return callInBackground(params);
    }

    protected T callInBackground(Void... params) {
        T result = null;
        try {
            result = callable.call();
        } catch (Exception e) {
            Logger2.w("exception occured while doing in background: " + e.getMessage());
            // The exception is kept in a field, not rethrown, and result stays null. onPostExecute
            // checks this field first, so onExcept is called instead of onResult.
            exception = e;
        }
        return result;
    }

    @Override
    protected void onPostExecute(T result) {
        if (isCancelled()) {
            handleCancel();
        }
        if (hasException()) {
            notifyException();
        } else {
            notifyResult(result);
        }
    }

    private void handleCancel() {
    }

    private boolean hasException() {
        return exception != null;
    }

    private void notifyException() {
        if (listener != null) {
            listener.onExcept(exception);
        }
    }

    private void notifyResult(T result) {
        if (listener != null) {
            listener.onResult(result);
        }
    }
}
