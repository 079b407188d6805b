/*
 * Lifecycle contract that weather animations implement: set up, start running, and stop.
 */
package com.lanritro.smartpage.viewer.animation;

public interface AnimationController {

	public void init();
	public void start();
	public void stop();
}
