/*
 * Runs an offscreen OpenGL ES 2 context on a pbuffer of fixed size, with every EGL and renderer
 * call made on one dedicated handler thread. The constructor starts that thread, posts EGL setup
 * and the renderer's surface callbacks to it, and blocks until they have run, so the context is
 * current before construction finishes. Afterwards requestRender, queueEvent and
 * waitForSurfaceCreatingAndRun all post to the same looper, so tasks run in posting order on the
 * thread that owns the context. waitGLThread lets a caller block until everything posted so far
 * has finished.
 */
package com.skplanet.imagefilter;

import android.opengl.EGL14;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import com.skplanet.imagefilter.filter.impl.ImageFilterGLResource;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class ImageFilterPixelBuffer implements ImageFilterContext {

	private static final String TAG = "PixelBuffer";

	private static final boolean LIST_CONFIGS = false;
	
	/**
	 * Posts to the GL thread's looper; every task that touches EGL or the renderer goes through
	 * here.
	 */
	private Handler mHandler;
	private Looper mLooper;
	private int mWidth;
	private int mHeight;
	private EGL10 mEGL;
	private EGLDisplay mEGLDisplay;
	private EGLConfig[] mEGLConfigs;
	private EGLConfig mEGLConfig;
	private EGLContext mEGLContext;
	private EGLSurface mEGLSurface;
	private ImageFilterRenderer mRenderer;
	/**
	 * Name of the thread that made the context current; setRenderer compares against it.
	 */
	private String mThreadOwner;
	private ImageFilterGLResource mGLResource;
	/**
	 * Used only by the waitGLThread handshake.
	 */
	private Lock mLock;
	private Condition mCondition;
	
	public ImageFilterPixelBuffer(int width, int height) {
		mWidth = width;
		mHeight = height;
		mGLResource = new ImageFilterGLResource();
		mRenderer = new ImageFilterRenderer();
		mLock = new ReentrantLock();
		mCondition = mLock.newCondition();
		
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
		// The handler queue is first in, first out, so once this returns the setup runnable above
		// has completed.
		waitGLThread();
	}
	
	private void initEGL()
	{
		int version[] = new int[2];
		
		// Pbuffer size taken from the constructor arguments.
		int[] attrs = {
				EGL10.EGL_WIDTH, mWidth,
				EGL10.EGL_HEIGHT, mHeight,
                EGL10.EGL_NONE
        };

		mEGL = (EGL10)EGLContext.getEGL();
		mEGLDisplay = mEGL.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
		mEGL.eglInitialize(mEGLDisplay, version);

		mEGLConfig = chooseConfig();
		
		int[] attr_list = new int[]{
				EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,	// opengl version number
				EGL14.EGL_NONE
		};
		
		mEGLContext = mEGL.eglCreateContext(mEGLDisplay, mEGLConfig, EGL10.EGL_NO_CONTEXT, attr_list);
		// The surface uses the same config as the context so that eglMakeCurrent can bind them
		// together.
		mEGLSurface = mEGL.eglCreatePbufferSurface(mEGLDisplay, mEGLConfig, attrs);
		mEGL.eglMakeCurrent(mEGLDisplay, mEGLSurface, mEGLSurface, mEGLContext);
		
		if (LIST_CONFIGS) {
			listConfig();
		}
		
		mThreadOwner = Thread.currentThread().getName();
	}
	
	private void setRenderer(ImageFilterRenderer renderer) {
		
		mRenderer = renderer;

		// Renderer callbacks issue GL calls, which only work on the thread where the context is
		// current.
		if (!Thread.currentThread().getName().equals(mThreadOwner)) {
			Log.e(TAG, "setRenderer: This thread does not own the OpenGL context.");
			return;
		}
		
		mRenderer.onSurfaceCreated();
		mRenderer.onSurfaceChanged(mWidth, mHeight);
	}

	private EGLConfig chooseConfig()
	{
		// Under EGL matching rules these sizes are minimums: at least 4 depth bits, 8 bits per
		// colour channel, ES 2 renderable.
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
        // With a null array this call only writes the number of matching configs into count[0];
        // the second call then fills an array of that size.
        mEGL.eglChooseConfig(mEGLDisplay, configSpec, null, 0, count);

        int configCount = count[0];
        mEGLConfigs = new EGLConfig[configCount];
        
        mEGL.eglChooseConfig(mEGLDisplay, configSpec, mEGLConfigs, configCount, count);
        
        // EGL returns matches best first; with zero matches the array is empty and this index
        // throws.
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
		// Falls back to 0 when the attribute query fails.
		return mEGL.eglGetConfigAttrib(mEGLDisplay, config, attribute, value) ? value[0] : 0;
	}

	@Override
	public int getContextWidth() {
		return mWidth;
	}

	@Override
	public int getContextHeight() {
		return mHeight;
	}

	@Override
	public ImageFilterGLResource getGLResource() {
		return mGLResource;
	}

	@Override
	public void requestRender() {
		// Posts the same shared runnable each time; each post queues one more frame.
		mHandler.post(mDrawFrameRunnable);
	}
	
	private Runnable mDrawFrameRunnable = new Runnable() {
		@Override
		public void run() {
			drawFrame();
		}
	};
	
	private void drawFrame()
	{
		mRenderer.onDrawFrame();
		mEGL.eglSwapBuffers(mEGLDisplay, mEGLSurface);
	}

	@Override
	public void queueEvent(Runnable runnable) {
		mHandler.post(runnable);
	}

	@Override
	public void waitGLThread() {
		// The lock is taken before posting, so the GL-thread runnable cannot signal until
		// awaitUninterruptibly has released the lock. Calling this from the GL thread itself would
		// block forever, because the signalling runnable could never run.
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
	public void waitForSurfaceCreatingAndRun(Runnable runnable) {
		// The pbuffer exists from construction, so the task is simply queued.
		mHandler.post(runnable);
	}
}
