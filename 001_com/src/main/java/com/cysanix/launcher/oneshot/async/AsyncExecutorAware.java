package com.cysanix.launcher.oneshot.async;

/**
 * Implemented by callbacks that need the task; CallableTask.setCallback calls setAsyncExecutor.
 */
public interface AsyncExecutorAware<T> {

    /**
     * Attach an asyncExecutor which handles the callback.
     *
     * @param executor the task that delivers the result to this callback
     */
    public void setAsyncExecutor(CallableTask<T> executor);
}
