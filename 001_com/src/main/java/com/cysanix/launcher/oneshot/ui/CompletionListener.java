/*
 * Single callback that signals an operation has finished, with no result.
 */
package com.cysanix.launcher.oneshot.ui;

public interface CompletionListener {
    public void onComplete();
}
