package com.cysanix.launcher.oneshot.async;

/**
 * CallableTask calls exactly one of these per run, on the main thread.
 */
public interface AsyncCallback<T> {
    /**
     * Notifies the result when it finished.
     *
     * @param result the value computed by the task
     */
    public void onResult(T result);

    /**
     * Notifies the occurred exception to the listener.
     *
     * @param e the exception thrown by the task
     */
    public void onExcept(Exception e);
}
