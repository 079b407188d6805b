/*
 * Turns the camera flash on as a torch by holding an open Camera with a running preview, and turns
 * it off by releasing that camera. A single instance comes from getInstance(), which ignores its
 * argument after the first call; release() tears it down and clears the instance. Whether a camera
 * is held decides which way toggle() goes. isFlashOn() checks the torch mode and drops a camera
 * whose torch is not set. Listeners are held weakly and told of each successful change.
 */
package com.cysanix.launcher.widget;

import android.app.Application;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES20;
import android.widget.Toast;

import com.cysanix.launcher.Utilities;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;

public class FlashlightController {

	private Context context;
	private Camera camera;
	private boolean flashOn;
	private SurfaceTexture previewTexture;
	private int previewTextureName;
	private LinkedList<WeakReference<FlashListener>> listeners;

	private static FlashlightController instance = null;
	public static synchronized FlashlightController getInstance(Application context) {
		if (instance == null) {
			instance = new FlashlightController(context);
		}
		return instance;
	}

	private FlashlightController(Application context) {
		this.context = context;
		listeners = new LinkedList<WeakReference<FlashListener>>();
	}

	/**
	 * Returns false only when the camera cannot be opened or the torch cannot be started. Turning off
	 * always returns true.
	 */
	public boolean toggle() {

		// A held camera means the torch is on; release errors are ignored, so the state is reset
		// and listeners are notified regardless.
		if (camera != null) {
			// Turn off
			try {
				camera.stopPreview();
				camera.release();
			} catch (Exception e) {
				// Do nothing.
			}
			camera = null;
			releasePreviewTexture();
			flashOn = false;
			notifyFlashChanged(false);
			return true;
		} else {
			boolean succeed = false;

			// Turn on
			try {
				camera = Camera.open();
				succeed = true;
			} catch (Exception e) {
				// open() may throw exception if camera is already in use.
			}

			if (!succeed || camera == null) {
				return false;
			}

			Camera.Parameters params = camera.getParameters();
			params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);

			try {
				camera.setParameters(params);
				// The preview gets a SurfaceTexture over a freshly generated GL texture name; the
				// name is saved so releasePreviewTexture() can delete it later.
				int textures[] = new int[1];
				GLES20.glGenTextures(1, textures, 0);
				previewTextureName = textures[0];
				SurfaceTexture stMyVertexs = new SurfaceTexture(textures[0]);
				previewTexture = stMyVertexs;
				camera.setPreviewTexture(stMyVertexs);
				camera.startPreview();
			} catch (Exception e) {
				// Any failure while setting torch mode or starting the preview releases the camera
				// and texture, returning to the off state.
				try {
					camera.stopPreview();
					camera.release();
				} catch (Exception ignored) {
					// Do nothing.
				}
				camera = null;
				releasePreviewTexture();
				synchronized (this) {
					//context is application context
					Utilities.showToast(context, "no flash", Toast.LENGTH_SHORT).show();
				}
				return false;
			}

			flashOn = true;
			notifyFlashChanged(true);
			return true;
		}
	}

	public boolean isFlashOn() {

		if (camera == null) {
			return false;
		}

		try {
			Camera.Parameters params = camera.getParameters();
			if (params != null && params.getFlashMode().equals(Camera.Parameters.FLASH_MODE_TORCH)) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Reached when the parameters fail or the mode is not torch: the camera is released and
		// the state reset without notifying listeners.
		try {
			camera.stopPreview();
			camera.release();
		} catch (Exception e) {
			e.printStackTrace();
		}

		camera = null;
		releasePreviewTexture();
		flashOn = false;

		return false;
	}

	private void releasePreviewTexture() {
		if (previewTexture != null) {
			previewTexture.release();
			previewTexture = null;
			// Runs only while a texture is held, so repeated calls delete the GL name once.
			GLES20.glDeleteTextures(1, new int[] { previewTextureName }, 0);
		}
	}

	public void addOnFlashChangeListener(FlashListener listener) {

		listeners.add(new WeakReference<FlashListener>(listener));
	}

	public void removeOnFlashChangeListener(FlashListener listener) {

		Iterator<?> i = listeners.iterator();
		while (i.hasNext()) {
			WeakReference<?> ref = (WeakReference<?>)i.next();
			// Removes every matching entry; null removes only collected references.
			if (ref.get() == listener) {
				i.remove();
			}
		}
	}

	private void notifyFlashChanged(boolean on) {

		// listeners is cleared by release() before the flash is turned off
		if (listeners == null) {
			return;
		}

		for (WeakReference<?> ref : listeners) {
			FlashListener target = (FlashListener)ref.get();
			if (target != null) {
				target.onFlashChanged(on);
			}
		}
	}

	public synchronized void release() {
		context = null;
		listeners.clear();
		listeners = null;
		if (flashOn) {
			toggle();
		}
		// Clearing the instance lets the next getInstance() build a new controller with a fresh
		// listener list.
		instance = null;
	}

	public static interface FlashListener {
		void onFlashChanged(boolean flashOn);
	}
}
