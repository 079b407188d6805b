/*
 * Draws through an OpenGL ES 2 context onto the view's window surface, with EGL and renderer calls
 * made on one handler thread. The SurfaceHolder callbacks post their work to that thread and block
 * in waitGLThread until it has run, so surface creation, resizing and teardown are finished when
 * each callback returns. surfaceDestroyed tears down all EGL state and quits the looper, and
 * surfaceCreated rebuilds the thread and context when it finds the handler null.
 * waitForSurfaceCreatingAndRun holds back a task until surfaceChanged has signalled that the
 * surface has a size.
 */
package com.skplanet.imagefilter;

import android.content.Context;
import android.hardware.Camera;
import android.opengl.EGL14;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.skplanet.imagefilter.filter.impl.ImageFilterGLResource;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * On-screen variant. The EGL context is made in init (again in surfaceCreated after a
 * surfaceDestroyed), but the window surface exists only between surfaceCreated and surfaceDestroyed.
 */
public class ImageFilterSurfaceView extends SurfaceView implements SurfaceHolder.Callback2, ImageFilterContext {

	private static final String TAG = "PixelBuffer";
	
	private static final boolean LIST_CONFIGS = false;
	
	private Camera mCamera;
	private Handler mHandler;
	private Looper mLooper;
	/**
	 * Written on the GL thread in surfaceChanged; getContextWidth and getContextHeight return 0
	 * until the first surfaceChanged.
	 */
	private int mSurfaceWidth;
	private int mSurfaceHeight;
	private EGL10 mEGL;
	private EGLDisplay mEGLDisplay;
	private EGLConfig[] mEGLConfigs;
	private EGLConfig mEGLConfig;
	private EGLContext mEGLContext;
	private EGLSurface mEGLSurface;
	private ImageFilterRenderer mRenderer;
	private String mThreadOwner;
	private ImageFilterGLResource mGLResource;
	private Lock mLock;
	private Condition mCondition;
	/**
	 * surfaceChanged signals this condition to release threads started by
	 * waitForSurfaceCreatingAndRun.
	 */
	private Lock mSurfaceLock;
	private Condition mSurfaceCondition;
	
	/**
	 * Set on the GL thread in surfaceChanged, cleared in surfaceDestroyed and read on the caller's
	 * thread in waitForSurfaceCreatingAndRun.
	 */
	private boolean bSurfaceCreated = false;
	
	public ImageFilterSurfaceView(Context context) {
		super(context);
		init();
	}
	
	public ImageFilterSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public ImageFilterSurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	/**
	 * Shared by all constructors: starts the GL thread and creates the context, but no window
	 * surface yet.
	 */
	private void init() {
		getHolder().addCallback(this);
		mGLResource = new ImageFilterGLResource();
		
		mLock = new ReentrantLock();
		mCondition = mLock.newCondition();
		mSurfaceLock = new ReentrantLock();
		mSurfaceCondition = mSurfaceLock.newCondition();
		
		mRenderer = new ImageFilterRenderer();
		
		HandlerThread thread = new HandlerThread("GLRenderThread");
		thread.start();
		mLooper = thread.getLooper();
		
		mHandler = new Handler(mLooper);
		mHandler.post(new Runnable() {
			public void run() {
				initEGL();
				setRenderer(mRenderer);				
			}
		});
		// Blocks until initEGL has run, so mEGL and mEGLContext are set before construction
		// finishes.
		waitGLThread();
	}
	
	private void initEGL()
	{
		int version[] = new int[2];
		
		mEGL = (EGL10)EGLContext.getEGL();
		mEGLDisplay = mEGL.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
		mEGL.eglInitialize(mEGLDisplay, version);

		mEGLConfig = chooseConfig();
		
		int[] attr_list = new int[]{
				EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,	// opengl version number
				EGL14.EGL_NONE
		};
		
		// No surface here; surfaceCreated builds the window surface from the holder and makes it
		// current.
		mEGLContext = mEGL.eglCreateContext(mEGLDisplay, mEGLConfig, EGL10.EGL_NO_CONTEXT, attr_list);
		
		if (LIST_CONFIGS) {
			listConfig();
		}
		
		mThreadOwner = Thread.currentThread().getName();
	}
	
	private EGLConfig chooseConfig()
	{
		int configSpec[] = new int[] {
				EGL10.EGL_DEPTH_SIZE, 4,
				EGL10.EGL_STENCIL_SIZE, 0,
				EGL10.EGL_RED_SIZE, 8,
				EGL10.EGL_GREEN_SIZE, 8,
				EGL10.EGL_BLUE_SIZE, 8,
				EGL10.EGL_ALPHA_SIZE, 8,
				EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
				EGL10.EGL_NONE
		};
		
		int[] count = new int[1];
        mEGL.eglChooseConfig(mEGLDisplay, configSpec, null, 0, count);

        int configCount = count[0];
        mEGLConfigs = new EGLConfig[configCount];
        
        mEGL.eglChooseConfig(mEGLDisplay, configSpec, mEGLConfigs, configCount, count);
        
        return mEGLConfigs[0];
	}
	
	private void listConfig()
	{
        Log.i(TAG, "Config List {");
        
        for (EGLConfig config : mEGLConfigs) {
        	int d = getConfigAttrib(config, EGL10.EGL_DEPTH_SIZE);
            int s = getConfigAttrib(config, EGL10.EGL_STENCIL_SIZE);
            int r = getConfigAttrib(config, EGL10.EGL_RED_SIZE);
            int g = getConfigAttrib(config, EGL10.EGL_GREEN_SIZE);
            int b = getConfigAttrib(config, EGL10.EGL_BLUE_SIZE);
            int a = getConfigAttrib(config, EGL10.EGL_ALPHA_SIZE);
            Log.i(TAG, "    <d,s,r,g,b,a> = <" + d + "," + s + "," + r + "," + g + "," + b + "," + a + ">");
        }

        Log.i(TAG, "}");
	}
	
	private int getConfigAttrib(EGLConfig config, int attribute)
	{
		int[] value = new int[1];
		return mEGL.eglGetConfigAttrib(mEGLDisplay, config, attribute, value) ? value[0] : 0;
	}

	/**
	 * Only stores the renderer; its surface callbacks come from surfaceCreated and surfaceChanged.
	 */
	private void setRenderer(ImageFilterRenderer renderer) {
		
		mRenderer = renderer;

		if (!Thread.currentThread().getName().equals(mThreadOwner)) {
			Log.e(TAG, "setRenderer: This thread does not own the OpenGL context.");
			return;
		}
	}
	
	@Override
	public void waitGLThread() {
		// The lock is held while posting, so the signal cannot fire before awaitUninterruptibly
		// releases it. Must not be called on the GL thread, where the signalling runnable could
		// never run.
		mLock.lock();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mLock.lock();
				mCondition.signal();
				mLock.unlock();
			}
		});
		mCondition.awaitUninterruptibly();
		mLock.unlock();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, final int width, final int height) {
		// Sizes the renderer on the GL thread; the flag is set last, after the dimensions are
		// stored.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mRenderer.onSurfaceChanged(width, height);
				mSurfaceWidth = width;
				mSurfaceHeight = height;
				bSurfaceCreated = true;
			}
		});
		// Waits for the runnable above, so bSurfaceCreated is already true when the waiter is
		// woken.
		waitGLThread();
		
		// Wakes one waiting thread; each waiter passes the signal on after posting its task.
		mSurfaceLock.lock();
		mSurfaceCondition.signal();
		mSurfaceLock.unlock();
	}

	@Override
	public void surfaceCreated(final SurfaceHolder holder) {
		// A null handler means surfaceDestroyed has run, so the thread and context are rebuilt;
		// initEGL is posted first so it runs before the window surface is created.
		if (mHandler == null) {
			HandlerThread thread = new HandlerThread("GLRenderThread");
			thread.start();
			mLooper = thread.getLooper();
			mHandler = new Handler(mLooper);
			mHandler.post(new Runnable() {
				public void run() {
					initEGL();
				}
			});
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Made with the same config as the context, then made current on this thread.
				mEGLSurface = mEGL.eglCreateWindowSurface(mEGLDisplay, mEGLConfig, holder, null);
				mEGL.eglMakeCurrent(mEGLDisplay, mEGLSurface, mEGLSurface, mEGLContext);
				// Called only after the window surface is current, so the renderer's GL setup
				// applies to this context.
				mRenderer.onSurfaceCreated();	
			}
		});
		waitGLThread();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Cleared first so that new waitForSurfaceCreatingAndRun callers wait for the next
		// surfaceChanged.
		bSurfaceCreated = false;
		// Drops pending draws and events so none of them runs against the surface being destroyed;
		// the teardown below then runs next.
		mHandler.removeCallbacksAndMessages(null);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Unbinds the surface and context before they are destroyed.
				mEGL.eglMakeCurrent(mEGLDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
				mEGL.eglDestroySurface(mEGLDisplay, mEGLSurface);
				mEGLSurface = null;
				mEGL.eglDestroyContext(mEGLDisplay, mEGLContext);
				mEGL.eglTerminate(mEGLDisplay);
				mEGLContext = null;
				mEGLDisplay = null;
				mEGL = null;
			}
		});
		waitGLThread();
		// Runs only after the teardown has finished; quitting the looper ends the GL thread.
		mLooper.quit();
		mLooper = null;
		// Until the next surfaceCreated, requestRender and queueEvent do nothing.
		mHandler = null;
	}

	@Override
	public void surfaceRedrawNeeded(SurfaceHolder holder) {
	}

	private Runnable mDrawFrameRunnable = new Runnable() {
		@Override
		public void run() {
			drawFrame();
		}
	};
	
	private void drawFrame()
	{
		// mEGL is null after teardown, so a draw that is still queued does nothing.
		if (mEGL != null) {
			mRenderer.onDrawFrame();
			mEGL.eglSwapBuffers(mEGLDisplay, mEGLSurface);
		}
	}

	@Override
	public int getContextWidth() {
		return mSurfaceWidth;
	}

	@Override
	public int getContextHeight() {
		return mSurfaceHeight;
	}

	@Override
	public void requestRender() {
		// The handler is null between surfaceDestroyed and the next surfaceCreated, so the request
		// is dropped.
		if (mHandler != null)
			mHandler.post(mDrawFrameRunnable);
	}

	@Override
	public ImageFilterGLResource getGLResource() {
		return mGLResource;
	}

	@Override
	public void queueEvent(Runnable runnable) {
		if (mHandler != null)
			mHandler.post(runnable);
	}

	@Override
	public void waitForSurfaceCreatingAndRun(final Runnable runnable) {
		// Before the first surfaceChanged, a helper thread waits; the while loop checks the flag
		// again after every wakeup.
		if (!bSurfaceCreated) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					mSurfaceLock.lock();
					while (!bSurfaceCreated) {
						mSurfaceCondition.awaitUninterruptibly();
					}
					mSurfaceLock.unlock();
					// Reads mHandler only once the surface is ready, so the task goes to the
					// current GL thread.
					mHandler.post(runnable);
					mSurfaceLock.lock();
					// Passes the wakeup on because surfaceChanged signals only once; with two
					// waiters, the first posts its task and then wakes the second.
					mSurfaceCondition.signal();
					mSurfaceLock.unlock();
				}
			}).start();
		}
		else {
			// The surface already has a size, so the task is queued directly.
			mHandler.post(runnable);
		}
	}
}
