/*
 * Loads a live background theme on a background thread, then installs the resulting Drawer on the
 * thread that built this manager and attaches its view to the container while enabled.
 * LoaderThread parses the theme's liveback XML into a Drawer held in a LoaderStatus. It posts that
 * status to LivebackHandler as message 100 on success or 101 on failure. The status's stopped flag
 * lets results that arrive after onThemeChanged or releaseLiveback be recycled instead of
 * installed. Workspace count, current workspace, scroll offset and the enable and rolling flags
 * are kept even before a drawer exists; createLiveback replays them into it. Lifecycle, touch and
 * offset calls go on to the drawer, and Actioner commands go on to the LivebackCommandListener.
 */
package com.prinedex.theme.sskin.liveback;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.XmlResourceParser;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.prinedex.theme.sskin.AbstractThemePackage;
import com.prinedex.theme.sskin.ApkThemePackage;
import com.prinedex.theme.sskin.liveback.action.Actioner;
import com.prinedex.theme.sskin.liveback.common.DebugInfo;
import com.prinedex.theme.sskin.liveback.common.Scheme;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 동영상 배경테마를 관리한다.
 * 
 * 동영상 배경 테마를 초기화하고 생성자에서 입력 받은 컨테이너에 적절히 부착시킨다. 런처에서는 테마를 적용하는 시점에서 호출하면 된다.
 * 
 */
public class LivebackManager implements VideoStateListener, Actioner.OnCommandListener {

	/**
	 * Called with success true and whether the drawer rolls with workspace pages, or with false,
	 * false after the liveback is released.
	 */
	public static interface LivebackChangeListener {
		public void onChangeLiveback(boolean success, boolean rolling);
	}
	
	public static interface LivebackCommandListener {
		public void onCommand(String action, Object... params);
	}
	
	/**
	 * Shared by one loader thread and the handler: the loader fills drawer, and stopLoader sets
	 * stopped so the handler can tell that the result is no longer wanted.
	 */
	class LoaderStatus {
		public boolean stopped = false;
		public Drawer drawer = null;
	}

	/**
	 * 로딩쓰레드를 기동.<br/>
	 * (Liveback란 동영상, 이미지 처리과정이 많기땜에 별도의 쓰레드를 형성하여 처리한다.)
	 */
	private class LoaderThread extends Thread {
		
		AbstractThemePackage mAtp = null;
		
		LoaderStatus mStatus = new LoaderStatus();

		public LoaderThread(AbstractThemePackage atp) {
			super();
			mAtp = atp;
		}

		@Override
		public void run() {
			
			ByteArrayInputStream inputStream = null;
			XmlResourceParser resParser = null;
			
			AbstractThemePackage atp = mAtp;
			try {
				
				XmlPullParser pullParser = null;
				// App-packaged themes supply the scheme as an XML resource named "liveback" in
				// their own package; other packages supply a text file, read as a string and
				// parsed from its UTF-8 bytes.
				if (atp instanceof ApkThemePackage) {
					
					Context ctx = ((ApkThemePackage)atp).getThemeContext();
					if (ctx != null) {
						
						int resID = ctx.getResources().getIdentifier("liveback", "xml", ctx.getPackageName());
						if (resID > 0)
							pullParser = resParser = ctx.getResources().getXml(resID);
					}
				} else {
					
					String path = "metainfo/liveback/liveback.xml";
				    String metafile = atp.getThemedString(path);
				    if (metafile == null) {
				        // No message is posted on this path, nor when an exception is caught
				        // below, so mLoaded stays false and nothing is installed.
				        return;
				    }
				    
				    inputStream = new ByteArrayInputStream(metafile.getBytes("UTF-8"));
				    
					XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
					pullParser = factory.newPullParser();
					
					pullParser.setInput(inputStream, null);
				}
				
				// A failed load still posts its status, so the handler can recycle a drawer that
				// was created before parsing failed.
				if ((pullParser == null) || !LivebackManager.this.loadScheme(pullParser, atp, mStatus)) {
					mHandler.sendMessage(Message.obtain(mHandler, 101, mStatus));
					return;
				}

				Message msg = Message.obtain();
				msg.what = 100;
				msg.obj = mStatus;
				mHandler.sendMessage(msg);
				
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (inputStream != null) {
					closeSafely(inputStream);
				}
				if (resParser != null) {
					resParser.close();
				}
			}
		}
		
		/**
		 * Only flags the status; the thread is not interrupted and may still post its message,
		 * which the handler then discards. notify wakes any thread waiting on this LoaderThread's
		 * monitor.
		 */
		public void stopLoader() {
			synchronized(this) {
				mStatus.stopped = true;
				notify();
			}
		}
	};
	
	/**
	 * The first argument is not read; a null status counts as not stopped.
	 */
	static boolean isLoaderStopped(Object object, LoaderStatus status) {
		return (status != null) && status.stopped;
	}
	
	private Context mContext;

	/** 동영상, 이미지 테마 정보로 직접 그림을 그리는 drawer */
	private Drawer mDrawer = null;

	/** mDrawer가 생성될때 그려지는 view */
	private View mDrawerView = null;

	private ViewGroup mContainer;

	/**
	 * -1 means no size was given, so newScreen sizes the view from the container's current size.
	 */
	private int mWidth = -1;
	private int mHeight = -1;
	
	private int mWorkspaceCount = 0;
	private int mCurrentWorkspaceIndex = 0;
	private boolean mEnable = false;
	private boolean mEnableRolling = false;
	private boolean mEnableWorkspaceRolling = false;
	/**
	 * Last scroll offset seen; replayed into a newly installed drawer so it starts at the current
	 * position.
	 */
	private float mBeforeOffset = 0.0f;
	
	private ProgressBar mVideoProgressBar = null;
	
	/**
	 * Set by the first setCurrentWorkspace call, which derives the initial offset.
	 */
	private boolean mInit = false;
	
	private LoaderThread mLoaderThread;
	
	/**
	 * Built with the default Handler constructor, so it is bound to the Looper of the thread that
	 * constructs this manager, and handleMessage runs there.
	 */
	private LivebackHandler mHandler = new LivebackHandler();
	
	/**
	 * Set when the workspace count changes so that the next onChangeOffsets reaches the drawer
	 * even if the offset itself is unchanged.
	 */
	private boolean mChangeWorkspaceCount = false;
	
	private class LivebackHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				LoaderStatus status = (LoaderStatus)msg.obj;
				// A stopped status means a later theme change or release happened in the meantime,
				// so its drawer is recycled rather than installed.
				if (status.stopped) {
					if (status.drawer != null)
						status.drawer.recycle();
					break;
				}
				mDrawer = status.drawer;
				mLoaded = true;
				createLiveback();
				if (mResumed && (mDrawer != null))
					mDrawer.resume();
				break;
			case 101:
				LoaderStatus failed = (LoaderStatus)msg.obj;
				if (failed.stopped) {
					if (failed.drawer != null)
						failed.drawer.recycle();
				} else {
					// The failed drawer is made current only so that releaseLiveback recycles it,
					// removes any screen and reports failure to the listener.
					mDrawer = failed.drawer;
					releaseLiveback();
				}
				break;
			}
			super.handleMessage(msg);
		}
	}

	private LivebackChangeListener mLivebackChangeListener;
	private LivebackCommandListener mCommandListener;
	
	/**
	 * Page index to restore into the next page or complex drawer; -1 means none.
	 */
	private int mPageIndex = -1;
		
	/**
	 * mLoaded means a drawer for the current theme has been installed, and mResumed means the host
	 * is between onResume and onPause; together they gate resuming and offset forwarding.
	 */
	private boolean mLoaded = false;
	private boolean mResumed = false;

	public LivebackManager(Context ctx, ViewGroup container) {

		mContext = ctx;
		mContainer = container;

        // Command forwarding starts at construction and again when a theme is handed over, and ends in
        // releaseLiveback.
        Actioner.registerOnCommandListener(LivebackManager.this);
	}
	
	public LivebackManager(Context ctx, ViewGroup container, int width, int height) {
		this(ctx, container);
		mWidth = width;
		mHeight = height;
	}

	public void setLivebackChangeListener(LivebackChangeListener livebackChangeListener) {
		
		mLivebackChangeListener = livebackChangeListener;
	}
	
	public void releaseLiveback() {
		DebugInfo.log("[LivebackManager.releaseLiveback]mLivebackDrawer="+mDrawer);

        Actioner.unregisterOnCommanderListener(LivebackManager.this);
		
		// The loader is stopped before the drawer is recycled, so a result still in flight is
		// recycled by the handler instead of being installed.
		if (mLoaderThread != null) {
			mLoaderThread.stopLoader();
			mLoaderThread = null;
		}

		//뷰를 넣었을 경우 지워준다.
		this.releaseScreen();

		if(mDrawer != null) {
			mDrawer.recycle();
			mDrawer = null;
		}
		
		if (mLivebackChangeListener != null) {
			
			mLivebackChangeListener.onChangeLiveback(false, false);
		}
	}

	public boolean isEnabled() {
		return mEnable;
	}

	/**
	 * drawer를 초기화하고, 활성화 상태이면 스크린을 생성한 뒤 리스너에 알린다.
	 */
	private void createLiveback() {

		DebugInfo.log("[LivebackManager.createLiveback]");
		
		// Pushes the stored workspace state and offset into the drawer, in this order, before any
		// view is attached.
		if (mDrawer != null) {
			
			mDrawer.setWorkspaceCount(mWorkspaceCount);
			mDrawer.setCurrentWorkspace(mCurrentWorkspaceIndex);
			mDrawer.apply();
			mDrawer.onOffsetChanged(mBeforeOffset);
			
			String livebackType = mDrawer.getLivebackType();
			if (mEnable)
				this.newScreen();
			
			if (mLivebackChangeListener != null) {
				
				// Rolling is reported for every "page" drawer but for "complex" only when it is
				// multi-page; the casts rely on these two types being PageDrawer instances.
				if (livebackType.equals("page")) {
					PageDrawer pageDrawer = (PageDrawer)mDrawer;

					if (pageDrawer.isMultiPage())
						pageDrawer.enableWorkspaceRolling(mEnableWorkspaceRolling);					
					
					mLivebackChangeListener.onChangeLiveback(true, true);
				} else if (livebackType.equals("complex")) {
					PageDrawer pageDrawer = (PageDrawer)mDrawer;
					
					if (pageDrawer.isMultiPage()) {
						pageDrawer.enableWorkspaceRolling(mEnableWorkspaceRolling);
						mLivebackChangeListener.onChangeLiveback(true, true);
					} else
						mLivebackChangeListener.onChangeLiveback(true, false);
				} else {
					
					mLivebackChangeListener.onChangeLiveback(true, false);
				}
			}
		}
	}

	/**
	 * 스크린을 제거하여 화면에서 drawer의 뷰와 진행바를 제거한다.
	 */
	private void releaseScreen() {
		
		if (mDrawer != null) {

			mContainer.removeView(mDrawerView);
			mDrawer.releaseDrawerView();
			mDrawerView = null;

			if (mVideoProgressBar != null) {
				mContainer.removeView(mVideoProgressBar);
				mVideoProgressBar = null;
			}
		}
	}

	/**
	 * 스크린을 생성하고 drawer의 뷰를 화면에 부착시킨다.
	 */
	private void newScreen() {
		
		if (mDrawer == null)
			return;

        Configuration cfg = mContext.getResources().getConfiguration();
		// In landscape the view is not attached unless the drawer declared supportOrientation or
		// is a single-page PageDrawer.
		if ((cfg.orientation == Configuration.ORIENTATION_LANDSCAPE) && !mDrawer.mSupportOrientaion &&
				!(mDrawer instanceof PageDrawer && !((PageDrawer)mDrawer).isMultiPage())) {
			return;
		}

		View view = mDrawer.createDrawerView();
		
		DebugInfo.log("[LivebackManager.newScreen]drawerView="+view);
		
		if (view != null) {
		    FrameLayout.LayoutParams lparms = null;

        	DebugInfo.log("[LivebackManager.newScreen]mContainer="+mContainer+" visibility="+mContainer.getVisibility());
        	DebugInfo.log("[LivebackManager.newScreen]mContainer width="+mContainer.getWidth()+" height="+mContainer.getHeight());
			// Uses the size given to the constructor when both values were set, otherwise the
			// container's current size.
			if (mWidth != -1 && mHeight != -1)
				lparms = mDrawer.getViewLayoutParams(mWidth, mHeight);
			else
				lparms = mDrawer.getViewLayoutParams(mContainer.getWidth(), mContainer.getHeight());
				
			mContainer.addView(view, lparms); // lparms 따른 채로 mContainer에 추가한다.
			
			// Video drawers call onVideoStarted back, which hides the progress bar shown until
			// then.
			if (mDrawer instanceof VideoDrawer) {
				((VideoDrawer)mDrawer).setVideoStateListener(this);
				addProgressBar();
			} else if (mDrawer instanceof TextureVideoDrawer) {
				((TextureVideoDrawer)mDrawer).setVideoStateListener(this);
				addProgressBar();
			}

			mDrawerView = view;
		}
	}

	public void onThemeChanged(AbstractThemePackage atp)
	{
		DebugInfo.log("[LivebackManager.onThemeChanged]");

		// Cleared first so that onResume does not resume a drawer from the previous theme.
		mLoaded = false;
		
		// releaseLiveback also stops any loader; without a drawer only the loader needs stopping.
		if (mDrawer != null) {
			releaseLiveback();
		} else if (mLoaderThread != null) {
			mLoaderThread.stopLoader();
			mLoaderThread = null;
		}
		
		if (atp != null) {
			
		    // Registered again because releaseLiveback unregistered it; a null package only tears
		    // down the current liveback.
		    Actioner.registerOnCommandListener(LivebackManager.this);
		    mLoaderThread = new LoaderThread(atp);
		    mLoaderThread.start();
		}
	}

    private static void closeSafely(Closeable closeable) {
    	try {
    		closeable.close();
    	} catch (IOException e) {
    		/* ignore exception from close */
    	}
    }

	/**
	 * Runs on the loader thread and stores the drawer in the loader status. The root must be <liveback> with
	 * only "type" and "supportOrientation" attributes; an unknown type leaves the drawer null.
	 */
	private boolean loadScheme(XmlPullParser pullParser, AbstractThemePackage atp, LoaderStatus loaderStatus) {
		DebugInfo.logScheme("[LivebackManager.loadScheme2]");
 
		// Cleared so that a drawer from an earlier parse is not handed on if this one fails before
		// creating one.
		loaderStatus.drawer = null;
		
		try {

		    // Skip to the first start tag
		    while ((pullParser.next() != XmlPullParser.START_TAG) && (pullParser.getEventType() != XmlPullParser.END_DOCUMENT)) {
		    }
		    
			// The document ended without any element.
			if (pullParser.getEventType() != XmlPullParser.START_TAG)
				return false;
		
			String tagname = pullParser.getName();
			
			if (tagname.equals("liveback")) {
				
				boolean supportOrientation = false;
				
				for (int index = 0; index < pullParser.getAttributeCount(); index++) {
					
					String attributeName = pullParser.getAttributeName(index);
					String attributeValue = pullParser.getAttributeValue(index);
					
					if (attributeName.equals("type")) {
						// An unknown type value gives null and the load fails after the loop; a
						// repeated type attribute replaces the drawer created first.
						loaderStatus.drawer = createDrawer(attributeValue);
					} else if (attributeName.equals("supportOrientation")) {
						// Boolean.parseBoolean yields true only for "true", ignoring case; any
						// other value counts as false.
						supportOrientation = Boolean.parseBoolean(attributeValue);
					} else {
						return Scheme.schemeFail("unknown attribute " + attributeName, pullParser.getLineNumber());
					}
				}
				
				Drawer drawer = loaderStatus.drawer;
				if (drawer == null)
					return false;
				
				drawer.setSupportOrientation(supportOrientation);

				// The drawer is already stored in loaderStatus, so even if its parse fails the
				// handler receives it and recycles it.
				if (!drawer.loadScheme(pullParser, atp, loaderStatus)) {
					return false;
				}
			} else {
				return false;
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		
		return true;
	}

	private Drawer createDrawer(String type) {
		
		Drawer drawer = null;
		
		if (type.equals("page")) {
			drawer = new MultiPageDrawer(mContext);
			// Both page-based types start at the page index saved through setCurPageIndex.
			if (mPageIndex != -1)
				((PageDrawer)drawer).restoreCurPageIndex(mPageIndex);
		} else if (type.equals("object")) {
			drawer = new ObjectDrawer(mContext);
		} else if (type.equals("video")) {
			drawer = new VideoDrawer(mContext);
		} else if (type.equals("complex")) {
			drawer = new PageDrawer(mContext);
			if (mPageIndex != -1)
				((PageDrawer)drawer).restoreCurPageIndex(mPageIndex);
		} else if (type.equals("video2")) {
			drawer = new TextureVideoDrawer(mContext);
		}
		
		return drawer;
	}

	public void onPause() {

		DebugInfo.log("[LivebackManager.onPause]");

		mResumed = false;

		if (mDrawer != null) {
			// The isResume checks here and in onResume avoid pausing or resuming the drawer twice.
			if (mDrawer.isResume()) {
				mDrawer.pause();
			}
		}
	}

	public void onResume() {

		DebugInfo.log("[LivebackManager.onResume]" + mBeforeOffset);

		mResumed = true;
		// Before loading ends only mResumed is recorded; the handler resumes the drawer when it
		// installs it.
		if ((mDrawer != null) && mLoaded) {
			if (!mDrawer.isResume()) {
				mDrawer.resume();
			}
		}
	}

	/**
	 * 배경화면 스크롤 이벤트시 발생됨.
	 * 
	 * @param offset
	 */
	public void onChangeOffsets(float offset) {

		// Ignores an offset within 1e-7 of the last one, for example 0.5 followed by 0.50000001,
		// unless the workspace count just changed.
		if ((Math.abs(offset - mBeforeOffset) < 1.0E-7) && !mChangeWorkspaceCount)
			return;
		
		mBeforeOffset = offset;
		if ((mDrawer != null) && mLoaded && mResumed)
			mDrawer.onOffsetChanged(offset);
		
		if (mChangeWorkspaceCount == true)
			mChangeWorkspaceCount = false;
		
	}
	
	public void onChangeWorkspaceCount(int count) {

		// Stored even without a drawer so createLiveback can apply it later; the forced-offset
		// flag is only set when a drawer exists.
		mWorkspaceCount = count;
		if (mDrawer != null) {
			
			DebugInfo.log("[LivebackManager.onChangeWorkspaceCount]");
			
			mDrawer.setWorkspaceCount(count);
			mChangeWorkspaceCount = true;
		}
	}
	
	/**
	 * 터치 이벤트 발생시호출됨.
	 * 
	 * @param event
	 */
	public void onTouchEvent(MotionEvent event) {
		if (mEnable == false)
			return;
		
		if (mDrawer != null)
			mDrawer.onTouchEvent(event);
	}
	
	/**
	 * Only read by isLivebackRolling and getCurPageIndex.
	 */
	public void enableRolling(boolean enable) {
		
		if (mEnableRolling != enable)
			mEnableRolling = enable;
	}
	
	public void enableWorkspaceRolling(boolean enable) {
		
		// Stored for createLiveback and applied at once to a multi-page drawer.
		if (mEnableWorkspaceRolling != enable)
			mEnableWorkspaceRolling = enable;
		
		if (mDrawer != null) {
			if (mDrawer instanceof PageDrawer) {
				
				PageDrawer pageDrawer = (PageDrawer)mDrawer;
				if (pageDrawer.isMultiPage())
					pageDrawer.enableWorkspaceRolling(enable);
			}
		}
	}
	
	public void enable(boolean enable) {

		if (mEnable == enable)
			return;

		// Enabling without a drawer only records the flag; createLiveback attaches the view once
		// loading ends.
		if (enable) {
	 		
			//스크린을 생성한다.
			if (mDrawer != null)
				this.newScreen();
		} else {
			
			if (mDrawer != null) {
				if (mDrawer.isResume())
					mDrawer.pause();
				
				//스크린을 제거한다.
				this.releaseScreen();
			}
		}

		mEnable = enable;
	}
	
	private void addProgressBar() {
		
		// An existing bar is made visible again rather than added twice; a new one is centered at
		// its natural size.
		if (mDrawer instanceof VideoDrawer || mDrawer instanceof TextureVideoDrawer) {			
			if (mVideoProgressBar != null) {
				mVideoProgressBar.setVisibility(View.VISIBLE);
			} else {
				mVideoProgressBar = new ProgressBar(mContext);
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.gravity = Gravity.CENTER;
				mContainer.addView(mVideoProgressBar, layoutParams);
			}
		}
	}
	
	private void removeProgressBar() {
		
		// Hides the bar but keeps it; releaseScreen is what removes it from the container.
		if (mVideoProgressBar != null)
			mVideoProgressBar.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public void onVideoStarted() {
		
		this.removeProgressBar();
	}
	
	public void setCurrentWorkspace(int index) {
		
		mCurrentWorkspaceIndex = index;
		
		if (mInit == false) {
			// The first call derives the offset from the workspace position; for example index 2
			// of 5 workspaces gives 2 / 4 = 0.5, and a single workspace gives 0.
			mBeforeOffset = (mWorkspaceCount == 1) ? 0 : (float)index / (float)(mWorkspaceCount - 1);
			mInit = true;
		}
		
		if (mDrawer != null)
			mDrawer.setCurrentWorkspace(index);
	}
	
	public boolean isLivebackRolling() {
		
		if (mDrawer == null)
			return false;
		
		if (mDrawer.getLivebackType().equals("page")) {
			if (mEnableRolling == false)
				return false;
		} else if (mDrawer.getLivebackType().equals("complex")) {
			if (((PageDrawer)mDrawer).isMultiPage() == false ||
				mEnableRolling == false) {
				
				return false;
			}
		} else {
			return false;
		}
			
		return true;
	}
	
	/**
	 * Returns -1 whenever isLivebackRolling would return false, otherwise the drawer's current
	 * page.
	 */
	public int getCurPageIndex() {
		if (mDrawer == null)
			return -1;
		
		if (mDrawer.getLivebackType().equals("page")) {
			if (mEnableRolling == false)
				return -1;
			
			return ((PageDrawer)mDrawer).mCurPageIndex;
		} else if (mDrawer.getLivebackType().equals("complex")) {
			if (((PageDrawer)mDrawer).isMultiPage() == false ||
				mEnableRolling == false) {
				
				return -1;
			}
			
			return ((PageDrawer)mDrawer).mCurPageIndex;
		}
		
		return -1;
	}
	
	/**
	 * Read only when createDrawer builds the next page or complex drawer; the current drawer is
	 * not changed.
	 */
	public void setCurPageIndex(int index) {
		mPageIndex = index;
	}

	public void setCommandListener(LivebackCommandListener commandListener) {

		mCommandListener = commandListener;
	}

	/**
	 * Logs the command and each argument, then hands them on unchanged.
	 */
	@Override
	public void onCommand(String sender, Object... args) {
		
		Log.d("LivebackTest", "[LivebackManager.onCommand]command="+sender);
		if (args != null) {
			for (int index=0; index<args.length; index++) {
				Log.d("LivebackTest", "[LivebackManager.onCommand]param["+index+"]="+args[index]);
			}
		}
		
		if (mCommandListener != null) {
			
			mCommandListener.onCommand(sender, args);
		}
	}
}
