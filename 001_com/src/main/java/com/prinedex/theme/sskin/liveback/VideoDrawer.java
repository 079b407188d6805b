/*
 * Plays a looping, muted video from a theme package onto a SurfaceView as a live background.
 * loadScheme reads the video element's source, position and size. Each of those values is either
 * pixels or a percentage that setScreenSize later turns into pixels. Playback needs both a loaded
 * source and a created surface: surfaceCreated sets a ready flag, and resume then builds a
 * MediaPlayer and prepares it asynchronously. onPrepared starts the player and seeks to the
 * position saved by the last pause, after which onSeekComplete notifies the VideoStateListener.
 * pause and recycle release the player, so every resume builds a new one.
 */
package com.prinedex.theme.sskin.liveback;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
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

public class VideoDrawer extends Drawer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener,
			SurfaceHolder.Callback {
	private MediaPlayer mMediaPlayer = null;
	private ThemeFileDescriptor mTFD;	

	/**
	 * Playback position in milliseconds, saved by pause and restored by startVideoPlayback;
	 * recycle does not reset it, so it is zero only until the first pause.
	 */
	private int mCurPlayPosition;

	//video layout value.
	private int mVideoWidth;
	private int mVideoHeight;
	private int mVideoPosX;
	private int mVideoPosY;
	
	/**
	 * While a flag is set, the matching ratio field holds a percentage from the scheme, and the
	 * pixel field is only filled in by setScreenSize.
	 */
	private boolean mIsPosXRatio = false;
	private boolean mIsPosYRatio = false; 	
	private boolean mIsWidthRatio = false;
	private boolean mIsHeightRatio = false;

	private int mWidthRatio;
	private int mHeightRatio;
	private int mPosXRatio;
	private int mPosYRatio;

	private VideoStateListener mVideoStateListener;
	
	// for surfaceView
	protected SurfaceView mDrawerView;
	protected SurfaceHolder mHolder;
	/**
	 * True between surfaceCreated and surfaceDestroyed; resume only starts playback while it is
	 * set.
	 */
	private boolean mSurfaceReady = false;

	public VideoDrawer(Context context) {
		super(context);
		
		mLivebackType = "video";
	}
	
	public void setVideoStateListener(VideoStateListener listener) {
		mVideoStateListener = listener;
	}
	
	/**
	 * Converts percentages to pixels for the given screen size and leaves values given in pixels
	 * as they are. For example, x="25%" on a 1080-pixel-wide screen gives 25 / 100 * 1080 = 270.
	 * Before loadScheme has set any flag, the call has no effect.
	 */
	public void setScreenSize(int width, int height) {
		if (mIsWidthRatio || mIsHeightRatio || mIsPosXRatio || mIsPosYRatio) {
			if (mIsPosXRatio) {
				mVideoPosX = (int)((float)mPosXRatio/100*width);
			}
			if (mIsPosYRatio) {
				mVideoPosY = (int)((float)mPosYRatio/100*height);
			}
			if (mIsWidthRatio) {
				mVideoWidth = (int)((float)mWidthRatio/100*width);
			}
			if (mIsHeightRatio) {
				mVideoHeight = (int)((float)mHeightRatio/100*height);
			}
		}
	}
	
	public int getVideoWidth() {
		return mVideoWidth;
	}
	
	public int getVideoHeight() {
		return mVideoHeight;
	}
	
	public int getVideoPosX() {
		return mVideoPosX;
	}
	
	public int getVideoPosY() {
		return mVideoPosY;
	}
	

	@Override
	public void apply() {
	}

	/**
	 * Does nothing without both a source and a surface holder. prepareAsync returns at once, and
	 * playback begins only when onPrepared fires.
	 */
	private void play() {
		if (mTFD == null || mHolder == null)
			return;
		if(mMediaPlayer == null) {
			mMediaPlayer = new MediaPlayer();
		}
		
		final MediaPlayer mp = mMediaPlayer;
		// reset returns a reused player to the idle state so that a data source can be set again.
		mp.reset();

		try {
			ThemeFileDescriptor.helpMediaPlayerSetDataSource(mp, mTFD);
			mp.setVolume(0.0f, 0.0f);
			mp.setLooping(true);
			mp.setDisplay(mHolder);
			mp.setOnPreparedListener(this);
			mp.setOnSeekCompleteListener(this);
			mp.prepareAsync();
		} catch (Exception e) {
			// A failure is only printed, and the player is left without starting.
			e.printStackTrace();
		}
	}

	@Override
	public void pause() {
		DebugInfo.log("[VideoDrawer.pause]");
		super.pause();

		if (mMediaPlayer != null && mHolder != null) {
			DebugInfo.log("[VideoDrawer.pause]stop Media player");
			final MediaPlayer mp = mMediaPlayer;
			// The position is read before release so that the next resume can seek back to it.
			mCurPlayPosition = mp.getCurrentPosition();			
			
			mp.stop();
			mp.setDisplay(null);
			mp.release();
			// Clearing the reference makes the next play create a fresh player.
			mMediaPlayer = null;
		}
	}
	
	@Override
	public void resume() {
		DebugInfo.log("[VideoDrawer.resume]");
		super.resume();

		// If the surface is not ready yet, playback starts later instead. surfaceChanged, which
		// follows surfaceCreated, pauses and resumes again while mResume is set, and by then the
		// flag is true.
		if (mSurfaceReady) {
			play();
		}
	}
	
	@Override
	public void recycle() {
		DebugInfo.log("[VideoDrawer.recycle]");
		// Unlike pause, this does not save the play position and does not require the holder.
		if(mMediaPlayer != null) {
			final MediaPlayer mp = mMediaPlayer;
			mp.stop();
			mp.setDisplay(null);
			mp.release();
			mMediaPlayer = null;
		}	
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		DebugInfo.log("[VideoDrawer.onPrepared]");
		startVideoPlayback();
	}
	
	private void startVideoPlayback() {
		DebugInfo.log("[VideoDrawer.startVideoPlayback]");
		
		// Seeking right after start continues from the saved position, which is zero on the first
		// play; the listener is told only once this seek completes.
		mMediaPlayer.start();
		mMediaPlayer.seekTo(mCurPlayPosition);
	}	

	@Override
	public boolean loadScheme(XmlPullParser xpp, AbstractThemePackage atp, LivebackManager.LoaderStatus loaderStatus) {
		// Stack of open tags, seeded with the tag the parser stands on, so that a video element
		// can be checked against its parent.
		ArrayList<String> tagStack = new ArrayList<String>();
		
		String tagName = xpp.getName();
		DebugInfo.log("[VideoDrawer.loadScheme]<" + tagName + ">");
		tagStack.add(tagName);

		try {
			while(true) {
				// Checked on every event, so a stopped loader aborts parsing with false.
				if (LivebackManager.isLoaderStopped(this, loaderStatus)) {
					return false;
				}					
				
				int eventType = xpp.getEventType();
				tagName = xpp.getName();

				if (eventType == XmlPullParser.START_TAG) {
					String parentTagName = tagStack.get(tagStack.size() - 1);
					// Start tags other than video are passed over; a video element must be a
					// direct child of liveback.
					if(!tagName.equals("video")) {
					}
					else if(!parentTagName.equals("liveback")) {
						return Scheme.schemeFail("invalid scheme", xpp.getLineNumber());
					}
					else {
						int attrCount = xpp.getAttributeCount();
						for(int i = 0; i < attrCount; i++) {
							String attrName = xpp.getAttributeName(i);
							String attrValue = xpp.getAttributeValue(i);
							// src names a file under metainfo/liveback/ in the theme package; the
							// descriptor opened here is what play later hands to the MediaPlayer.
							if(attrName.equals("src")) {
								if (attrValue != null){
									mTFD = atp.openResourceFileDescriptor("metainfo/liveback/" + attrValue);
								}
							}
							else if(attrName.equals("x")) {
								// A percent sign marks a ratio: "50%" stores 50 and sets the flag,
								// while a plain number is taken as pixels and clears the flag. y,
								// width and height follow the same rule.
								if(attrValue.contains("%")) {
									mIsPosXRatio = true;
									mPosXRatio = Integer.parseInt(attrValue.substring(0, attrValue.indexOf("%")));
								}else{
									mIsPosXRatio = false;
									mVideoPosX = Integer.parseInt(attrValue);
								}
							}											
							else if(attrName.equals("y")) {
								if(attrValue.contains("%")) {
									mIsPosYRatio = true;
									mPosYRatio = Integer.parseInt(attrValue.substring(0, attrValue.indexOf("%")));
								}else{
									mIsPosYRatio = false;
									mVideoPosY = Integer.parseInt(attrValue);
								}
							}											
							else if(attrName.equals("width")) {
								if(attrValue.contains("%")) {
									mIsWidthRatio = true;
									mWidthRatio = Integer.parseInt(attrValue.substring(0, attrValue.indexOf("%")));
								}else{
									mIsWidthRatio = false;
									mVideoWidth = Integer.parseInt(attrValue);
								}
							}	
							else if(attrName.equals("height")) {
								if(attrValue.contains("%")) {
									mIsHeightRatio = true;
									mHeightRatio = Integer.parseInt(attrValue.substring(0, attrValue.indexOf("%")));
								}else{
									mIsHeightRatio = false;
									mVideoHeight = Integer.parseInt(attrValue);									
								}
							}	
							else {
								// Any other attribute on video fails the whole scheme.
								return Scheme.schemeFail("unknown attribute " + attrName, xpp.getLineNumber());
							}
						}
						DebugInfo.logScheme("[VideoDrawer.loadScheme]<" + tagName + ">");
						tagStack.add(tagName);
					}
				}
				else if(eventType == XmlPullParser.END_TAG) {
					String parentTagName = tagStack.get(tagStack.size() - 1);
					DebugInfo.logScheme("[VideoDrawer.loadScheme]</" + xpp.getName() + ">");
					// Each end tag must close the innermost tag on the stack.
					if(!parentTagName.equals(xpp.getName())) {
						DebugInfo.logScheme("[VideoDrawer.loadScheme]loadScheme : not match tag!");
						return Scheme.schemeFail("invalid scheme", xpp.getLineNumber());
					}
					tagStack.remove(tagStack.size() - 1);
				}

				// Parsing runs on to the end of the document rather than stopping at the end of
				// the video element.
				if(xpp.next() == XmlPullParser.END_DOCUMENT) {
					break;
				}
			}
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
	public void onSeekComplete(MediaPlayer mp) {
		if (mVideoStateListener != null) {
			mVideoStateListener.onVideoStarted();
		}
	}

	@Override
	public View createDrawerView() {
		mDrawerView = new SurfaceView(mContext);

		mHolder = mDrawerView.getHolder();
		// The push-buffers type is the one older Android versions require for a surface that
		// MediaPlayer draws into.
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// Registering this drawer as the callback is what drives mSurfaceReady and the restart in
		// surfaceChanged.
		mHolder.addCallback(this);

		return mDrawerView;
	}

	@Override
	public void releaseDrawerView() {
		mDrawerView = null;
	}

	@Override
	public FrameLayout.LayoutParams getViewLayoutParams(int maxWidth, int maxHeight) {
		// The view always fills its parent; maxWidth and maxHeight are not used.
		return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
	}	
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		DebugInfo.log("[PageDrawer.surfaceChanged]holder=" + holder + " width=" + width + " height=" + height);

		// Captured once on entry, so the decision to restart does not depend on what pause does to
		// the field. The pause and resume pair rebuilds the player against the changed surface.
		boolean resume = mResume;
		if (resume) {
			pause();
		}

		resetScreen();

		if (resume) {
			resume();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		DebugInfo.log("[VideoDrawer.surfaceCreated]holder=" + holder);

		mSurfaceReady = true;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		DebugInfo.log("[VideoDrawer.surfaceDestoryed]holder=" + holder);

		// The player is not released here; it stays until pause or recycle.
		mSurfaceReady = false;
	}
}
