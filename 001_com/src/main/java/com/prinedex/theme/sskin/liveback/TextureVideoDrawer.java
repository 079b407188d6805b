/*
 * Plays a muted, looping video from the theme package on a TextureView as a live background.
 * loadScheme reads the video source and frame size from the scheme XML. createDrawerView creates
 * the TextureView, and its surface callbacks build the Surface; resume starts playback only once
 * that surface exists. Playback runs play, then prepareAsync, then onPrepared, which starts and
 * seeks to the saved position, then onSeekComplete, which notifies the listener. pause saves the
 * position and releases the player, so the next play builds a new one; getViewLayoutParams sizes
 * the view to cover its container without distortion.
 */
package com.prinedex.theme.sskin.liveback;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.prinedex.theme.sskin.AbstractThemePackage;
import com.prinedex.theme.sskin.ThemeFileDescriptor;
import com.prinedex.theme.sskin.liveback.common.DebugInfo;
import com.prinedex.theme.sskin.liveback.common.Scheme;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TextureVideoDrawer extends Drawer implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnSeekCompleteListener, TextureView.SurfaceTextureListener {	
	private ThemeFileDescriptor mTFD;
	private TextureView mTextureView;
	private Surface mSurface;
	private MediaPlayer mMediaPlayer = null;
	/**
	 * Playback position in milliseconds, saved by pause and sought to when playback starts again.
	 */
	private int mCurPlayPosition;
	private VideoStateListener mVideoStateListener;
	/**
	 * Frame size read from the scheme; zero means none was given.
	 */
	private int mFrameWidth;
	private int mFrameHeight;
	/**
	 * True while the TextureView's surface is available and false after it is destroyed.
	 */
	private boolean mTextureReady = false;
	
	public TextureVideoDrawer(Context context) {
		super(context);
		mLivebackType = "video2";
	}
	
	public void setVideoStateListener(VideoStateListener videoStateListener) {
		this.mVideoStateListener = videoStateListener;
	}
	
	@Override
	public void pause() {
		DebugInfo.log("[TextureVideoDrawer.pause]");
		super.pause();
		
		if (mMediaPlayer != null && mSurface != null) {
			DebugInfo.log("[TextureVideoDrawer.pause]stop Media player");
			MediaPlayer player = mMediaPlayer;
			// The position is read before stop and release so the next playback continues from the
			// same point.
			mCurPlayPosition = player.getCurrentPosition();
			player.stop();
			player.setDisplay(null);
			player.release();
			// Nulling the field makes play create a fresh MediaPlayer next time.
			mMediaPlayer = null;
		}
	}
	
	@Override
	public void resume() {
		super.resume();
		// Without a surface there is nothing to render into. onSurfaceTextureAvailable calls
		// resume itself later if the drawer was running.
		if (mTextureReady) {
			play();
		}
	}
	
	@Override
	public void recycle() {
		DebugInfo.log("[TextureVideoDrawer.recycle]");
		if (mMediaPlayer != null) {
			MediaPlayer player = mMediaPlayer;
			player.stop();
			player.setDisplay(null);
			player.release();
			mMediaPlayer = null;
		}
	}
	
	@Override
	public void apply() {
	}

	@Override
	public boolean loadScheme(XmlPullParser parser, AbstractThemePackage atp,
			LivebackManager.LoaderStatus status) {

		// Holds the open elements so each end tag can be matched. Only the starting element and
		// <video> are pushed.
		ArrayList<String> tagStack = new ArrayList<String>();
		String tag = parser.getName();
		DebugInfo.log("[TextureVideoDrawer.loadScheme]<" + tag + ">");

		tagStack.add(tag);
		try {
			int event = XmlPullParser.START_TAG;

			do {
				// Checked on every event, so a stopped loader ends the parse with false.
				if (LivebackManager.isLoaderStopped(this, status)) {
					return false;
				}

				event = parser.getEventType();
				tag = parser.getName();

				if (event == XmlPullParser.START_TAG) {
					String upperTag = tagStack.get(tagStack.size() - 1);
					// <video> must be a direct child of <liveback>; upperTag is the innermost open
					// element.
					if (tag.equals("video")) {
						if (!upperTag.equals("liveback")) {
							return Scheme.schemeFail("invalid scheme",
									parser.getLineNumber());
						}

						final int attributeCount = parser.getAttributeCount();

						for (int i = 0; i < attributeCount; i++) {
							final String attributeName = parser
									.getAttributeName(i);
							final String attributeValue = parser
									.getAttributeValue(i);

							if (attributeName
									.equals("src")) {
								if (attributeValue != null) {
									// src is resolved under metainfo/liveback/ inside the theme
									// package.
									mTFD = atp
											.openResourceFileDescriptor("metainfo/liveback/"
											+ attributeValue);
								}
							} else if (attributeName.equals("frameWidth")) {
								mFrameWidth = Integer.parseInt(attributeValue);
							} else if (attributeName.equals("frameHeight")) {
								mFrameHeight = Integer.parseInt(attributeValue);
							}	
							else {
								// Any attribute other than src, frameWidth or frameHeight fails
								// the whole scheme.
								return Scheme.schemeFail("unknown attribute "
										+ attributeName, parser.getLineNumber());
							}
						}

						DebugInfo.logScheme("[TextureVideoDrawer.loadScheme]<" + tag
								+ ">");

						tagStack.add(tag);
					}
				} else if (event == XmlPullParser.END_TAG) {
					String upperTag = tagStack.get(tagStack.size() - 1);
					DebugInfo.logScheme("[TextureVideoDrawer.loadScheme]</"
							+ parser.getName() + ">");
					// An end tag must close the innermost pushed element, or the scheme fails.
					if (!upperTag.equals(parser.getName())) {
						DebugInfo.logScheme("[TextureVideoDrawer.loadScheme]loadScheme : not match tag!");
						return Scheme.schemeFail("invalid scheme",
								parser.getLineNumber());
					} else {
						tagStack.remove(tagStack.size() - 1);
					}
				}

			} while (parser.next() != XmlPullParser.END_DOCUMENT);

		} catch (XmlPullParserException e) {
			e.printStackTrace();
			return Scheme.schemeFail("unknown error");
		} catch (IOException e) {
			e.printStackTrace();
			return Scheme.schemeFail("unknown error");
		}
		tagStack.clear();
		return true;
	}
	
	@Override
	public View createDrawerView() {
		mTextureView = new  TextureView(mContext);
		// The view's surface callbacks come back to this drawer, which creates and releases
		// mSurface from them.
		mTextureView.setSurfaceTextureListener(this);
		return mTextureView;
	}
	
	@Override
	public void releaseDrawerView() {
		mTextureView = null;		
	}

	@Override
	public FrameLayout.LayoutParams getViewLayoutParams(int width, int height) {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
		// With no frame size from the scheme, the view just fills the container.
		if (mFrameWidth == 0 || mFrameHeight == 0) {
			return params;
		}
		float containerRatio = (float)width/height;
		float videoRatio = (float)mFrameWidth/mFrameHeight;
		DebugInfo.log("[TextureVideoDrawer]getViewLayoutParams container width="+width+" height="+height);
		DebugInfo.log("[TextureVideoDrawer]getViewLayoutParams video width="+mFrameWidth+" height="+mFrameHeight);
		DebugInfo.log("[TextureVideoDrawer]getViewLayoutParams containerRatio="+containerRatio+" videoRatio="+videoRatio);
		int leftMargin = 0;
		int topMargin = 0;
		// A container wider than the video keeps the width, grows the height, and crops top and
		// bottom. Otherwise the height is kept and the sides are cropped. For example, a 1080x1920
		// container with a 1280x720 video gives a width of 3413 and a leftMargin of -1166.
		if (containerRatio > videoRatio) {
			DebugInfo.log("[TextureVideoDrawer]getViewLayoutParams #1");
			int expectedHeight = (int)(width/videoRatio);
			topMargin = -((expectedHeight-height)/2);
			height = expectedHeight;
		} else {
			DebugInfo.log("[TextureVideoDrawer]getViewLayoutParams #2");
			int expectedWidth = (int)(height*videoRatio);
			leftMargin = -((expectedWidth-width)/2);
			width = expectedWidth;
		}
		DebugInfo.log("[TextureVideoDrawer]getViewLayoutParams leftMargin="+leftMargin+" topMargin="+topMargin);
		DebugInfo.log("[TextureVideoDrawer]getViewLayoutParams expected width="+width+" height="+height);
	
		params.width = width;
		params.height = height;
		params.leftMargin = leftMargin;
		params.topMargin = topMargin;
		return params;
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture,
			int width, int height) {
		DebugInfo.log("[TextureVideoDrawer.onSurfaceTextureAvailable]");
		if (mSurface != null) {
			// Any earlier surface is released before the new texture is wrapped.
			mSurface.release();
		}
		mSurface = new Surface(surfaceTexture);
		mTextureReady = true;
		// The resumed state is read before pause() so that the restart decision uses the state on
		// entry. pause then releases the old player, and resume rebuilds it on the new surface.
		boolean resume = mResume;
		if (mResume) {
			pause();
		}
		resetScreen();
		if (resume) {
			resume();
		}
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
		DebugInfo.log("[TextureVideoDrawer.onSurfaceTextureDestoryed]");
		if (mMediaPlayer != null) {
			// The player is only stopped here; pause or recycle releases it.
			mMediaPlayer.stop();
		}
		if (mSurface != null) {
			mSurface.release();
		}
		mTextureReady = false;
		// Returning true lets the TextureView release the SurfaceTexture itself.
		return true;
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture,
			int width, int height) {
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
	}
	
	private void startVideoPlayback() {
		DebugInfo.log("[TextureVideoDrawer.startVideoPlayback]");
		MediaPlayer player = mMediaPlayer;
		player.start();		
		// The seek runs after start, and its completion fires onSeekComplete, which reports the
		// start to the listener.
		player.seekTo(mCurPlayPosition);
	}
	
	private void play() {
		// Both a video source and a surface are needed; without them play does nothing.
		if (mTFD == null || mSurface == null) {
			return;
		}
		if (mMediaPlayer == null) {
			mMediaPlayer = new MediaPlayer();
		}
		MediaPlayer player = mMediaPlayer;
		// reset returns a reused player to the idle state so a data source can be set again.
		player.reset();
		try {
			ThemeFileDescriptor.helpMediaPlayerSetDataSource(player, mTFD);
			player.setVolume(0.0f, 0.0f);
			player.setLooping(true);
			player.setSurface(mSurface);
			player.setOnPreparedListener(this);
			player.setOnSeekCompleteListener(this);
			// Preparation is asynchronous, and onPrepared continues the sequence.
			player.prepareAsync();
		}
		catch (Exception e) {
			// Any error is only printed, so playback simply does not start.
			e.printStackTrace();
		}
	}
	
	@Override
	public void onSeekComplete(MediaPlayer player) {
		if (mVideoStateListener != null) {
			mVideoStateListener.onVideoStarted();
		}
	}

	@Override
	public void onPrepared(MediaPlayer player) {
		startVideoPlayback();		
	}
}
