/*
 * Notified by VideoDrawer once the video has started and seeked to its position.
 */
package com.prinedex.theme.sskin.liveback;

public interface VideoStateListener {
	void onVideoStarted();
}
