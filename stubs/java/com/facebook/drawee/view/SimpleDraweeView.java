// Stand-in for Fresco's SimpleDraweeView (Fresco is a native-code renderer): an ImageView that loads the URI of the request it is given.
package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.image.QualityInfo;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SimpleDraweeView extends ImageView {
	private GenericDraweeHierarchy mHierarchy;
	private DraweeController mController;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public SimpleDraweeView(Context context) {
		super(context);
	}

	public SimpleDraweeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SimpleDraweeView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setHierarchy(GenericDraweeHierarchy hierarchy) {
		mHierarchy = hierarchy;
		if (hierarchy.getActualImageScaleType() != null) {
			setScaleType(hierarchy.getActualImageScaleType().toImageViewScaleType());
		}
		if (hierarchy.getPlaceholderImage() != null) {
			setImageDrawable(hierarchy.getPlaceholderImage());
		}
	}

	public GenericDraweeHierarchy getHierarchy() {
		return mHierarchy;
	}

	public DraweeController getController() {
		return mController;
	}

	/** Starts loading the controller's image: web images on a worker thread, local ones at once. */
	public void setController(DraweeController controller) {
		mController = controller;
		if (!(controller instanceof AbstractDraweeController)) {
			return;
		}
		final AbstractDraweeController draweeController = (AbstractDraweeController) controller;
		if (draweeController.getImageRequest() == null || draweeController.getImageRequest().getSourceUri() == null) {
			return;
		}
		final Uri uri = draweeController.getImageRequest().getSourceUri();
		final ControllerListener<? super ImageInfo> listener = draweeController.getControllerListener();
		if (listener != null) {
			listener.onSubmit(draweeController.getId(), null);
		}
		String scheme = uri.getScheme();
		// Web images are fetched with a plain HttpURLConnection, and the request's resize options
		// are never read; Fresco loads through its image pipeline and can downsample while
		// decoding.
		if ("http".equals(scheme) || "https".equals(scheme)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					final Bitmap bitmap = download(uri);
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (mController == draweeController) {
								deliver(draweeController, listener, bitmap);
							}
						}
					});
				}
			}, "SimpleDraweeView").start();
		} else {
			// Local images are decoded here on the calling thread, whereas Fresco decodes off the
			// UI thread.
			Bitmap bitmap = null;
			try {
				InputStream in = getContext().getContentResolver().openInputStream(uri);
				try {
					bitmap = BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			} catch (Exception e) {
				bitmap = null;
			}
			deliver(draweeController, listener, bitmap);
		}
	}

	private static Bitmap download(Uri uri) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			InputStream in = connection.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private void deliver(AbstractDraweeController controller, ControllerListener<? super ImageInfo> listener, final Bitmap bitmap) {
		if (bitmap == null) {
			if (mHierarchy != null && mHierarchy.getFailureImage() != null) {
				setImageDrawable(mHierarchy.getFailureImage());
			}
			if (listener != null) {
				listener.onFailure(controller.getId(), new Exception("image not loaded"));
			}
			return;
		}
		// The bitmap appears at once with no fade-in, whatever fade duration the hierarchy holds.
		setImageBitmap(bitmap);
		if (listener != null) {
			listener.onFinalImageSet(controller.getId(), new ImageInfo() {
				@Override
				public int getWidth() {
					return bitmap.getWidth();
				}

				@Override
				public int getHeight() {
					return bitmap.getHeight();
				}

				@Override
				public QualityInfo getQualityInfo() {
					return new QualityInfo() {
						@Override
						public boolean isOfFullQuality() {
							// This always reports full quality, because no intermediate image is
							// ever delivered here; Fresco can report partial progressive results.
							return true;
						}
					};
				}
			}, null);
		}
	}
}
