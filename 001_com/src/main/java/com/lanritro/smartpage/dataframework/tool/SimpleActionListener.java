package com.lanritro.smartpage.dataframework.tool;

/**
 * This is Actionable Listener.
 */

public interface SimpleActionListener {
    /**
     * Single callback that takes no arguments and returns no result.
     */
    public void doAction();
}
