/*
 * Lets the user pick a region of an image, optionally shaped and framed, and delivers the cropped
 * bitmap to the caller, the wallpaper or a new file. onCreate reads options from the intent extras
 * and gets the source bitmap from the extras, a URI whose first path segment is "picasa" (decoded
 * in the background), or the media provider. loadSourceAndDetect then swaps in the full-size
 * bitmap and runs faceDetectTask, which adds one highlight per detected face or one default
 * highlight. The Save button runs cropAndSave, which builds the output bitmap and either returns
 * it inline or hands it to saveOutput on a background job. Background jobs hand UI work back to
 * the main thread through the shared handler.
 */
package com.cysanix.launcher;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.TableMaskFilter;
import android.graphics.drawable.Drawable;
import android.media.FaceDetector;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import com.prinedex.gallery.HighlightView;
import com.prinedex.gallery.IImage;
import com.prinedex.gallery.IImageList;
import com.prinedex.gallery.ImageManager;
import com.prinedex.gallery.Util;
import com.cysanix.launcher.cardui.smartpage.permission.PermissionPageController;
import com.cysanix.launcher.util.AirLogReporter;
import com.cysanix.launcher.util.LauncherLog;
import com.cysanix.launcher.util.TrackedAndMonitoredActivity;
import com.cysanix.launchersupport.androidsdkcompatibilitysupport.CompatibilitySupport;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * The activity can crop specific region of interest from an image.
 */
public class CropImage extends TrackedAndMonitoredActivity {
	protected int getLayoutResId() {
		return R.layout.cropimage;
	}

	// These are various options can be specified in the intent.
	private Bitmap.CompressFormat outputFormat = Bitmap.CompressFormat.JPEG;
	private Uri outputUri = null;
	protected boolean setWallpaper = false;
	protected int aspectX;
	protected int aspectY;
	protected int outputX;
	protected int outputY;
	protected boolean scaleToOutput;
	/**
	 * Passed to Util.transform when the crop is scaled to outputX by outputY.
	 */
	private boolean scaleUpIfNeeded = true;

	protected CropImageView cropImageView;
	private ContentResolver contentResolver;
	private IImageList imageList;
	private IImage image;
	protected Bitmap sourceBitmap;
	protected boolean hasPreviewBitmap;
	protected Bitmap previewBitmap;
	private boolean drawFrame;

	/**
	 * The highlight that cropAndSave crops from; cropAndSave does nothing while it is null.
	 */
	HighlightView cropHighlight;
	boolean multipleFaces;
	/**
	 * Set at the start of cropAndSave so a second Save tap does not crop again.
	 */
	boolean cropping;

	private boolean faceDetectionEnabled = true;
	private boolean ignoreRatioWithFaces = false;

	/**
	 * Crop shape: 1 clears the output outside a rounded rect, 2 outside a circle, 3 skips the
	 * padding, shadow and frame, and 0 keeps a plain rectangle.
	 */
	private int cropMode = 0;
	private ViewGroup cropTopLayout, cropLeftLayout;
	private ImageButton modeButton1, modeButton2, modeButton3, modeButton4;    // action bar crop mode buttons
	private float density;        // display's density
	/**
	 * When above zero, the output gets a margin with a drop shadow and is drawn on an outputX by
	 * outputY canvas.
	 */
	private int outputPadding;    // margin around the output image

	public static final String TEMP_SAVE_FILE = "temp_crop";
	/**
	 * onCreate replaces this with a path under the app's files directory before any save uses it.
	 */
	static String tempDir = Environment.getExternalStorageDirectory() + "/launcherplanet/tmp";
	private boolean isPicasa = false;

	protected final Handler handler = new Handler();

	protected boolean modeButtonsHidden = false;    // hides the crop mode buttons

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		contentResolver = this.getContentResolver();
		// Picasa crops are written as a PNG under this directory by saveOutput.
		tempDir = this.getFilesDir().getPath() + "/custom_res/user/application_icons";

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(getLayoutResId());
		cropImageView = (CropImageView) findViewById(R.id.image);
		cropTopLayout = (ViewGroup) findViewById(R.id.crop_top);
		cropLeftLayout = (ViewGroup) findViewById(R.id.crop_left);

		density = getResources().getDisplayMetrics().density;
		showStorageToast(CropImage.this);

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();

		// Without extras every option keeps its field default: no aspect lock, no output size,
		// JPEG format and face detection on.
		if (extras != null) {
			drawFrame = extras.getBoolean("drawFrame", false);
			cropMode = extras.getInt("cropMode", 0);
			if(cropMode == 2) {
				aspectX = 1;
				aspectY = 1;
			}

			// Set output info
			outputUri = (Uri) extras.getParcelable("output");
			// An output URI takes priority, so the setWallpaper extra is read only when no URI is
			// given.
			if (outputUri != null)
			{
				String outputFormatString = extras.getString("outputFormat");
				if (outputFormatString != null) {
					outputFormat = Bitmap.CompressFormat.valueOf(outputFormatString);
				}
			} else {
				setWallpaper = extras.getBoolean("setWallpaper");
			}

			// A bitmap passed in the extras is used directly and skips the URI loading below.
			sourceBitmap = (Bitmap) extras.getParcelable("data");
			aspectX = extras.getInt("aspectX");
			aspectY = extras.getInt("aspectY");
			outputX = extras.getInt("outputX");
			outputY = extras.getInt("outputY");
			outputPadding = extras.getInt("outputPadding");
			scaleToOutput = extras.getBoolean("scale", true);
			scaleUpIfNeeded = extras.getBoolean("scaleUpIfNeeded", true);

			// Detection stays on unless "noFaceDetection" is present and true.
			faceDetectionEnabled = extras.containsKey("noFaceDetection") ? !extras.getBoolean("noFaceDetection") : true;
			ignoreRatioWithFaces = extras.containsKey("IgnoreRatioWithFaceDetection") ? extras.getBoolean("IgnoreRatioWithFaceDetection") : false;
		}

		if (sourceBitmap == null) {
			final Uri sourceUri = intent.getData();
			if (sourceUri == null) {
				LauncherLog.w("CropImage", "Parse Uri from intent returns NULL....");
				finish();
				return;
			}

			// Only the first path segment is checked, and it decides between the Picasa stream
			// decode and the media provider lookup.
			final String scheme = (String) sourceUri.getPathSegments().get(0);
			if (scheme.equals("picasa")) {
				isPicasa = true;
				Util.startBackgroundJob(this, null, getResources().getString(R.string.common_msg_wait), new Runnable() {
					public void run() {
						try {
							BufferedInputStream in = new BufferedInputStream(contentResolver.openInputStream(sourceUri), 16 * 1024);
							BitmapFactory.Options options = new BitmapFactory.Options();
							options.inScaled = false;
							options.inPreferredConfig = Bitmap.Config.RGB_565;
							options.inDither = true;
							final BitmapFactory.Options options_t = options;

							if (in != null) {
								// Reading the bounds consumes the stream, so it is reopened before
								// the real decode.
								options.inSampleSize = calculateSampleSize(in, 1024, 1024);

								in = new BufferedInputStream(contentResolver.openInputStream(sourceUri), 16 * 1024);
								if (in != null) {
									options.inDither = false;
									options.inJustDecodeBounds = false;
									// Cancel the decode if it takes longer than six seconds.
									Thread bitmapThread = new Thread("BitmapTimeoutThread") {
										@Override
										public void run() {
											try {
												Thread.sleep(6000);
												options_t.requestCancelDecode();
											} catch (InterruptedException ignore) {
											}
										}
									};
									bitmapThread.start();

									sourceBitmap = BitmapFactory.decodeStream(in, null, options);
								}
							}
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (OutOfMemoryError e) {
							LauncherLog.w("CropImage", "Failed to decode stream", e);
						}

						if (sourceBitmap == null) {
							LauncherLog.w("CropImage", "Picasa bitmap decode fail with " + sourceUri);

							handler.postDelayed(new Runnable() {
								public void run() {
									new AlertDialog.Builder(CropImage.this).setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert)
											.setTitle(getResources().getString(R.string.crop_dialog_error_title_network_fail))
											.setMessage(getResources().getString(R.string.crop_dialog_error_msg_picasa_fail))
											.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											finish();
										}
									}).show();
								}
							}, 500);
						} else {
							handler.post(new Runnable() {
								public void run() {
									// The view and face detection are started only after the
									// Picasa bitmap exists, which is why the call at the end of
									// onCreate is skipped for Picasa.
									loadSourceAndDetect();
								}
							});
						}
					}
				}, handler);
			} else {
				try {
					//Get data from MediaProvider
					imageList = ImageManager.makeImageList(contentResolver, sourceUri, 1);
					// A thumbnail is tried first and the full image stream only if no thumbnail is
					// available.
					image = imageList.getImageForUri(sourceUri);
					if (image != null) {
						sourceBitmap = image.thumbBitmap(true);

						if (sourceBitmap == null) {
							sourceBitmap = BitmapFactory.decodeStream(image.fullSizeImageData());
						} else {
							LauncherLog.w("CropImage", "Bitmap decode fail with " + sourceUri);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (sourceBitmap == null) {
					finish();
					return;
				}
			}
		}

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		findViewById(R.id.save).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Without the storage permission the permission page is shown and nothing is
				// cropped yet.
				if (CompatibilitySupport.checkPermission(CropImage.this,Manifest.permission.WRITE_EXTERNAL_STORAGE))
				{
					cropAndSave();
				}
				else
				{
					PermissionPageController.getInstance().showPermissionPage(CropImage.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, true);
				}
			}
		});

		if (!isPicasa) {
			loadSourceAndDetect();
		}

		updateModeButtons(cropMode);
	}

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Any other request code or result is ignored.
		if (requestCode == 100 && resultCode == RESULT_OK)
		{
			cropAndSave();
		}
	}


	/**
	 * Consumes the stream to read only the image bounds. For the 1024 by 1024 limits used here it
	 * asks Util.computeSampleSize for a minimum side of 512 and at most 1,048,576 pixels.
	 */
	private static int calculateSampleSize(InputStream stream, int maxWidth, int maxHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(stream, null, options);
		return Util.computeSampleSize(options, Math.min(maxWidth, maxHeight) / 2, maxWidth * maxHeight);
	}

	/**
	 * Shows the current bitmap at once, then loads the full-size image on a background job and
	 * runs face detection on that same job.
	 */
	private void loadSourceAndDetect() {
		if (!isFinishing()) {
			cropImageView.setImageBitmapResetBase(sourceBitmap, true);
			Util.startBackgroundJob(this, null, getResources().getString(R.string.common_msg_wait), new Runnable() {
				public void run() {
					final CountDownLatch latch = new CountDownLatch(1);
					// Only an image from the media provider has a larger version to fetch;
					// otherwise detection runs on the bitmap already shown.
					final Bitmap b =
							image != null ? image.fullSizeBitmap(-1, 5 * 1000 * 1000) : sourceBitmap;

					handler.post(new Runnable() {
						public void run() {
							if (b != sourceBitmap && b != null) {
								cropImageView.setImageBitmapResetBase(b, true);
								// The thumbnail is recycled only after the view has been switched
								// to the full-size bitmap.
								sourceBitmap.recycle();
								sourceBitmap = b;
							}

							if (cropImageView.getScale() == 1F) {
								cropImageView.center(true, true);
							}

							latch.countDown();
						}
					});

					try {
						// Waiting here makes face detection read the swapped bitmap and the view's
						// updated image matrix.
						latch.await();
					} catch (InterruptedException e) {
						throw new RuntimeException(e);
					}
					faceDetectTask.run();
				}
			}, handler);
		}
	}

	/**
	 * Runs on the background job thread; the highlights are added through the handler because they
	 * touch the view.
	 */
	Runnable faceDetectTask = new Runnable() {
		Matrix imageMatrix;
		int faceCount;
		// Holds the downscale factor after createScaledBitmap and its inverse after run, which
		// maps face coordinates back to the source bitmap.
		float scale = 1F;
        FaceDetector.Face faces[] = new FaceDetector.Face[3];   // max face detection is 3

		// Builds a square around the eye midpoint about four eye distances wide. For example an
		// eye distance of 20 on the scaled bitmap with scale 4 gives faceRad 80 and a 320 by 320
		// square.
		private void addFaceHighlight(FaceDetector.Face face) {
			PointF eyesMP = new PointF();
			float faceRad = face.eyesDistance() * scale;
			// The cast applies to faceRad before doubling, so fractions are dropped first.
			int w = (int) faceRad * 2;
			face.getMidPoint(eyesMP);
			eyesMP.x *= scale;
			eyesMP.y *= scale;
			int cx = (int) eyesMP.x;
			int cy = (int) eyesMP.y;

			HighlightView hv = new HighlightView(cropImageView);
			int width = sourceBitmap.getWidth();
			int height = sourceBitmap.getHeight();

			Rect imageRect = new Rect(0, 0, width, height);

			RectF faceRect = new RectF(cx, cy, cx, cy);
			faceRect.inset(-w, -w);

			// make sure the rect is inside the image
			if (faceRect.left < 0) {
				faceRect.inset(-faceRect.left, -faceRect.left);
			}
			if (faceRect.top < 0) {
				faceRect.inset(-faceRect.top, -faceRect.top);
			}
			if (faceRect.right > imageRect.right) {
				faceRect.inset(faceRect.right - imageRect.right, faceRect.right - imageRect.right);
			}
			if (faceRect.bottom > imageRect.bottom) {
				faceRect.inset(faceRect.bottom - imageRect.bottom, faceRect.bottom - imageRect.bottom);
			}

			// If we have a fixed aspect ratio, then extend the rect in the other
			// dimension
			// (including the rest of the face) to keep the aspect ratio
			if (!ignoreRatioWithFaces && aspectX != 0 && aspectY != 0) {
				float aspect = (float) aspectX / (aspectY);
				// Despite its name this is the width the current height needs. For 16:9 and a
				// height of 320 it is about 569; if that fits the image width the rect widens by
				// about 124 on each side, otherwise its height shrinks to width divided by aspect.
				float newheight = faceRect.height() * aspect;
				if (newheight <= width) {

					float dw = (newheight - faceRect.width()) / 2f;
					faceRect.inset(-dw, 0);
				} else {
					float neww = faceRect.width() / aspect;
					float dh = (neww - faceRect.height()) / 2f;
					faceRect.inset(0, -dh);
				}
			}

			hv.setup(imageMatrix, imageRect, faceRect, cropMode, (aspectX != 0 && aspectY != 0));
			cropImageView.add(hv);
		}

		// Create a default HightlightView if we found no face in the picture.
		private void addDefaultHighlight() {
			HighlightView hv = new HighlightView(cropImageView);

			int width = sourceBitmap.getWidth();
			int height = sourceBitmap.getHeight();
			int w;
			int h;

			Rect imageRect = new Rect(0, 0, width, height);
			int defaultSize = Math.min(width, height) * 4 / 5;

			w = defaultSize;
			h = defaultSize;

			if (aspectX != 0 && aspectY != 0) {
				if (!setWallpaper) {
					// if the wallpaper is not being set, then limit to the default size
					if (aspectX > aspectY) {
						w = defaultSize;
						h = w * aspectY / aspectX;

					} else {
						h = defaultSize;
						w = h * aspectX / aspectY;
					}
				} else {
					// if we are setting the wallpaper, make a max size cropper
					if (aspectX > aspectY) {
						w = Math.min(aspectX * height / aspectY, width);
						h = w * aspectY / aspectX;
					} else {
						h = Math.min(aspectY * width / aspectX, height);
						w = h * aspectX / aspectY;
					}
				}
			}

			int x = (width - w) / 2;
			int y = (height - h) / 2;
			RectF cropRect = new RectF(x, y, x + w, y + h);

			hv.setup(imageMatrix, imageRect, cropRect, cropMode, (aspectX != 0 && aspectY != 0));
			cropImageView.add(hv);
		}

		// Scale down the sample image for a faster face detection.
		private Bitmap createScaledBitmap() {
			if (sourceBitmap == null) {
				return null;
			}

			if (sourceBitmap.getWidth() > 256) {
				scale = 256.0F / sourceBitmap.getWidth();
			}

			Matrix matrix = new Matrix();
			matrix.setScale(scale, scale);
			// With scale 1 this may return the source bitmap itself, which is why run checks
			// before recycling.
			return Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix,
					true);
		}

		public void run() {
			imageMatrix = cropImageView.getImageMatrix();
			Bitmap faceBitmap = createScaledBitmap();

			scale = 1F / scale;
			if (faceBitmap != null && faceDetectionEnabled) {
				// The detector is sized to the scaled bitmap and reports at most faces.length
				// faces.
				FaceDetector detector = new FaceDetector(faceBitmap.getWidth(), faceBitmap.getHeight(), faces.length);
				faceCount = detector.findFaces(faceBitmap, faces);
			}

			// The scaled copy is freed here, but never the source bitmap, which is still shown.
			if (faceBitmap != null && faceBitmap != sourceBitmap) {
				faceBitmap.recycle();
			}

			handler.post(new Runnable() {
				public void run() {
					multipleFaces = faceCount > 1;

					if (faceCount > 0) {
						for (int i = 0; i < faceCount; i++) {
							addFaceHighlight(faces[i]);
						}
					} else {
						addDefaultHighlight();
					}

					cropImageView.invalidate();

					// Focus is set automatically only when exactly one highlight was added.
					if (cropImageView.highlights.size() == 1) {
						cropHighlight = cropImageView.highlights.get(0);
						cropHighlight.setFocus(true);
					}

					if (faceCount > 1) {
						Utilities.showToast(
								CropImage.this,
								getResources().getString(R.string.crop_msg_multiface_crop_help), Toast.LENGTH_SHORT)
								.show();
					}
				}
			});

		}

	};

	private final int jpegQuality = 100;

	/**
	 * Builds the output bitmap from the selected rect in two ways: a fixed outputX by outputY
	 * canvas with the rect centred and trimmed, or a crop at the rect's own size that is scaled
	 * afterwards.
	 */
	protected void cropAndSave() {
		if (cropHighlight == null || cropping) {
			return;
		}

		cropping = true;
		Bitmap b;     // source bitmap of crop image
		// A preview bitmap, when flagged and present, is cropped instead of the source.
		if (hasPreviewBitmap && previewBitmap != null) {
			b = previewBitmap;
		} else {
			b = sourceBitmap;
		}

		Bitmap newBitmap;

		if (outputX != 0 && outputY != 0 && !scaleToOutput) {
			// resize output
			newBitmap = Bitmap.createBitmap(outputX, outputY, Bitmap.Config.RGB_565);

			Canvas canvas = new Canvas(newBitmap);
			Rect existingNewRect = cropHighlight.getCropRect();
			Rect targetNewRect = new Rect(0, 0, outputX, outputY);

			// Trims whichever side is larger so the centres line up. A 300 by 200 crop into 100 by
			// 100 gives diffs 100 and 50, cutting the source rect to its centre 100 by 100; an 80
			// by 80 crop shrinks the target by 10 on each side instead.
			int hDiff = existingNewRect.width() - targetNewRect.width();
			int vDiff = existingNewRect.height() - targetNewRect.height();
			hDiff /= 2;
			vDiff /= 2;

			existingNewRect.inset(Math.max(0, hDiff), Math.max(0, vDiff));
			targetNewRect.inset(Math.max(0, -hDiff), Math.max(0, -vDiff));

			canvas.drawBitmap(b, existingNewRect, targetNewRect, null);
			cropImageView.clear();

			// Release bitmap memory as soon as possible
			sourceBitmap.recycle();
			canvas.setBitmap(null);

		} else {
			// resize rect
			Rect r = cropHighlight.getCropRect();

			int w = r.width();
			int h = r.height();

			// ARGB_8888 keeps an alpha channel, which the shaped clears below and the shadow step
			// need.
			newBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(newBitmap);

			Rect dsrRect = new Rect(0, 0, w, h);
			canvas.drawBitmap(b, r, dsrRect, null);

			canvas.setBitmap(null);

			if (this.outputX != 0 && this.outputY != 0 && scaleToOutput) {
				Matrix m = new Matrix();
				newBitmap = Util.transform(m, newBitmap, this.outputX, this.outputY, scaleUpIfNeeded, true);
			}

			// Clear the area outside the rounded rect or the circle
			if (cropMode == 1) {
				Canvas canvasOverlay = new Canvas(newBitmap);

				Path path = new Path();
				// The corner radius is 9 dp, scaled by the display density.
				float radius = 9 * density;
				path.addRoundRect(new RectF(0, 0, newBitmap.getWidth(), newBitmap.getHeight()), radius, radius,
						Path.Direction.CW);
				// Drawing is limited to the area outside the shape, so the CLEAR fill makes only
				// the corners transparent.
				canvasOverlay.clipPath(path, Region.Op.DIFFERENCE);
				canvasOverlay.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
				canvasOverlay.setBitmap(null);

			} else if (cropMode == 2) {
				Canvas canvasOverlay = new Canvas(newBitmap);

				Path path = new Path();
				// The radius is half the width, so the circle touches all sides only for a square
				// bitmap, as a 1:1 aspect gives.
				path.addCircle(newBitmap.getWidth() / 2f, newBitmap.getHeight() / 2f, newBitmap.getWidth() / 2f,
						Path.Direction.CW);
				canvasOverlay.clipPath(path, Region.Op.DIFFERENCE);
				canvasOverlay.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
				canvasOverlay.setBitmap(null);
			}
		}

		// Draw the image with a margin and a drop shadow
		if (outputPadding > 0 && cropMode != 3) {
			Bitmap bitmapMargin = Bitmap.createBitmap(this.outputX, this.outputY, Bitmap.Config.ARGB_8888);
			Canvas canvasMargin = new Canvas(bitmapMargin);

			int whiteMargin = outputPadding;
			// The margin is reduced for the round and circle shapes and never goes below 1 pixel.
			if (cropMode == 1) {
				whiteMargin -= 1;
			} else if (cropMode == 2) {
				whiteMargin -= 2;
			}
			if (whiteMargin < 1) {
				whiteMargin = 1;
			}

			// First pass: the image is drawn inset by 14 pixels on each side, only to get its
			// shape for the shadow.
			float scaleX = ((float) (this.outputX - 28)) / this.outputX;
			float scaleY = ((float) (this.outputY - 28)) / this.outputY;

			canvasMargin.save();
			canvasMargin.translate(14, 14);
			canvasMargin.scale(scaleX, scaleY);
			Paint paintMargin = new Paint();
			paintMargin.setFilterBitmap(true);
			paintMargin.setAntiAlias(true);
			canvasMargin.drawBitmap(newBitmap, 0, 0, paintMargin);
			canvasMargin.restore();

			// draw mask to imitate shadow
			int[] offset = new int[2];
			Paint paintShadow = new Paint();
			paintShadow.setMaskFilter(new BlurMaskFilter(14, BlurMaskFilter.Blur.NORMAL));
			paintShadow.setFilterBitmap(true);
			paintShadow.setAntiAlias(true);
			// extractAlpha blurs that shape by 14 pixels and reports in offset where the blurred
			// mask must be drawn.
			Bitmap blurBitmap = bitmapMargin.extractAlpha(paintShadow, offset);

			Paint paintMask = new Paint();
			paintMask.setColor(Color.BLACK);
			paintMask.setMaskFilter(TableMaskFilter.CreateClipTable(0, 200));
			paintMask.setAlpha(150);
			paintMask.setFilterBitmap(true);
			paintMask.setAntiAlias(true);

			// The first-pass image is cleared, leaving only the black shadow at alpha 150 drawn
			// next.
			canvasMargin.drawColor(0, PorterDuff.Mode.CLEAR);
			canvasMargin.drawBitmap(blurBitmap, offset[0], offset[1], paintMask);
			blurBitmap.recycle();

			// draw image
			scaleX = ((float) (this.outputX - 2 * whiteMargin)) / this.outputX;
			scaleY = ((float) (this.outputY - 2 * whiteMargin)) / this.outputY;
			canvasMargin.save();
			canvasMargin.translate(whiteMargin, whiteMargin);
			canvasMargin.scale(scaleX, scaleY);
			canvasMargin.drawBitmap(newBitmap, 0, 0, paintMargin);
			canvasMargin.restore();

			if (drawFrame && cropMode != 3) {
				// Draw border
				Drawable frame;
				if (cropMode == 1) {
					frame = getResources().getDrawable(R.drawable.crop_frame_round);
				} else if (cropMode == 2) {
					frame = getResources().getDrawable(R.drawable.crop_frame_circle);
				} else {
					frame = getResources().getDrawable(R.drawable.crop_frame_square);
				}
				frame.setBounds(0, 0, bitmapMargin.getWidth(), bitmapMargin.getHeight());
				frame.draw(canvasMargin);
			}

			canvasMargin.setBitmap(null);
			newBitmap.recycle();
			newBitmap = bitmapMargin;
		}

		Bundle myExtras = getIntent().getExtras();
		// Callers that passed a bitmap or asked for "return-data" get the result inline in the
		// intent extras and nothing is written.
		if (myExtras != null && ((myExtras.getParcelable("data") != null || myExtras.getBoolean("return-data")))) {
			Bundle bundle = new Bundle();
			bundle.putParcelable("data", newBitmap);
			setResult(RESULT_OK, new Intent().setAction("inline-data").putExtras(bundle));
			finish();

		} else {
			final int titleRId = setWallpaper ? R.string.crop_msg_wallpaper___notused : R.string.crop_msg_saving_image;
			final Bitmap result = newBitmap;

			// Saving can be slow, so saveOutput runs on a background job with a progress message.
			Util.startBackgroundJob(CropImage.this, null, getResources().getString(titleRId), new Runnable() {
				public void run() {
					saveOutput(result);
				}
			}, handler);
		}
	}

	/**
	 * Called after setting the wallpaper, with whether it succeeded.
	 */
	protected void onWallpaperResult(boolean r) {

	}

	protected void onBeforeWallpaper() {

	}

	protected void onPrepareResultExtras(Bundle bundle) {

	}

	/**
	 * Writes the bitmap to the caller's URI, the wallpaper, or a new file, sets the activity
	 * result, then recycles the bitmap on the main thread and finishes.
	 */
	private void saveOutput(Bitmap s) {
		// Write to the output uri given by the caller
		if (outputUri != null) {
			OutputStream outputStream = null;
			try {
				outputStream = contentResolver.openOutputStream(outputUri);
				if (outputStream != null) {
					// jpegQuality is passed whatever format was requested.
					s.compress(this.outputFormat, jpegQuality, outputStream);
				}
			} catch (IOException ex) {
				LauncherLog.e("CropImage", "Cannot open file: " + outputUri, ex);

			} finally {
				Util.closeSilently(outputStream);
			}

			Bundle extras = new Bundle();
			// Subclasses can add extras before the result is set; the result intent's action is
			// the output URI.
			onPrepareResultExtras(extras);
			setResult(RESULT_OK, new Intent(outputUri.toString()).putExtras(extras));

		} else if (setWallpaper) {
			try {
				onBeforeWallpaper();
				WallpaperManager.getInstance(CropImage.this).setBitmap(s);
				onWallpaperResult(true);
				setResult(RESULT_OK);

				// Report the applied background by the last path segment of the source uri
				try {
					List<String> paths = getIntent().getData().getPathSegments();
					if (paths.size() > 0) {
						AirLogReporter.sendBackground(paths.get(paths.size() - 1));
					}
				} catch (Exception e) {
					LauncherLog.e("CropImage", "saveOutput - backgroundCid exception : " + e.getMessage());
				}

			} catch (IOException e) {
				LauncherLog.e("CropImage", "Failed to set wallpaper.", e);
				onWallpaperResult(false);
				setResult(RESULT_CANCELED);
			}

		} else {
			Bundle extras = new Bundle();
			// The chosen crop rect is returned as text with the non-URI results.
			extras.putString("rect", cropHighlight.getCropRect().toString());

			if (isPicasa) {
				File dir = new File(tempDir);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				File cropFile = new File(dir, TEMP_SAVE_FILE);

				try {
					if (!cropFile.exists()) {
						cropFile.createNewFile();
					}
					FileOutputStream output = new FileOutputStream(cropFile);
					// Picasa crops are always written as PNG at quality 100, whatever outputFormat
					// is.
					s.compress(Bitmap.CompressFormat.PNG, 100, output);
					output.flush();
					output.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				extras.putBoolean("isPicasa", true);

				setResult(RESULT_OK, new Intent().putExtras(extras));

			} else {

				File oldPath = new File(image.getDataPath());
				File directory = new File(oldPath.getParent());

				// If the original file is gone, the save is cancelled, the bitmap is freed on the
				// main thread and the method returns early.
				if (!oldPath.exists()) {
					// saveOutput runs on the background job's thread, so the toast is shown on the handler.
					handler.post(new Runnable() {
						public void run() {
							Utilities.showToast(CropImage.this, getResources().getString(R.string.crop_msg_save_error), Toast.LENGTH_SHORT).show();
						}
					});
					setResult(RESULT_CANCELED);

					if (s != null) {
						final Bitmap bitmap = s;
						handler.post(new Runnable() {
							public void run() {
								cropImageView.clear();
								bitmap.recycle();
							}
						});
					}

					finish();
					return;
				}

				String filename = oldPath.getName();
				int dotIndex = filename.lastIndexOf(".");
				if (dotIndex < 0) {
					dotIndex = filename.length() - 1;
				}
				// The new file keeps the original base name.
				String base = filename.substring(0, dotIndex);

				int n = 0;
				String newPath;
				// Picks the first free numbered name, starting at 1; for "photo.jpg" it tries
				// photo-1.jpg, then photo-2.jpg and so on.
				do {
					n++;
					newPath = directory.toString() + "/" + base + "-" + n + ".jpg";
				} while ((new File(newPath)).exists());

				try {
					int[] degree = new int[1];
					Uri resultUri = ImageManager.addImage(contentResolver, image.getTitle(), image.getDateTaken(), null,
							directory.toString(), base + "-" + n + ".jpg", s, null, degree);

					// If adding the image throws, the error is logged and no result is set here.
					setResult(RESULT_OK, new Intent().setAction(resultUri.toString()).putExtras(extras));
				} catch (Exception ex) {
					LauncherLog.e("CropImage", "store image fail, continue anyway", ex);
				}
			}
		}

		final Bitmap bitmap = s;
		// The view may still draw the bitmap, so it is cleared and recycled on the main thread.
		handler.post(new Runnable() {
			public void run() {
				cropImageView.clear();
				bitmap.recycle();
			}
		});

		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Releases the image list and the bitmaps held by the activity and the view.
		if (imageList != null) {
			imageList.close();
		}
		if (cropImageView != null) {
			cropImageView.clear();
		}
		if (sourceBitmap != null) {
			sourceBitmap.recycle();
		}
		if (previewBitmap != null && !previewBitmap.isRecycled()) {
			previewBitmap.recycle();
		}
		super.onDestroy();
	}

	/**
	 * Sets the crop mode from the tapped button, marks only that button selected, and applies the
	 * mode to every highlight.
	 */
	public void onClickMode(View view) {
		if (view == modeButton1) {
			cropMode = 0;
			modeButton1.setSelected(true);
			modeButton2.setSelected(false);
			modeButton3.setSelected(false);
			modeButton4.setSelected(false);

		} else if (view == modeButton2) {    // rounded rect crop
			cropMode = 1;
			modeButton1.setSelected(false);
			modeButton2.setSelected(true);
			modeButton3.setSelected(false);
			modeButton4.setSelected(false);

		} else if (view == modeButton3) {    // circle crop
			cropMode = 2;
			modeButton1.setSelected(false);
			modeButton2.setSelected(false);
			modeButton3.setSelected(true);
			modeButton4.setSelected(false);

		} else if (view == modeButton4) {
			cropMode = 3;
			modeButton1.setSelected(false);
			modeButton2.setSelected(false);
			modeButton3.setSelected(false);
			modeButton4.setSelected(true);

		} else {
			cropMode = 0;
		}

		for (int i = 0; i < cropImageView.highlights.size(); i++) {
			HighlightView hv = cropImageView.highlights.get(i);
			hv.setCropMode(cropMode);
		}

		cropImageView.invalidate();

	}

	/**
	 * Shows the button bar on the left in landscape and on top otherwise, then looks up the four
	 * buttons in that bar and marks the current mode. In wallpaper mode or when the buttons are
	 * hidden nothing is looked up, so the button fields stay null.
	 */
	private void updateModeButtons(int cropMode) {
		if (setWallpaper || modeButtonsHidden) {
			return;
		}

		ViewGroup cropLayout;

		int orientation = getResources().getConfiguration().orientation;

		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			cropLayout = cropLeftLayout;
			cropTopLayout.setVisibility(View.GONE);
			cropLeftLayout.setVisibility(View.VISIBLE);
		} else {
			cropLayout = cropTopLayout;
			cropTopLayout.setVisibility(View.VISIBLE);
			cropLeftLayout.setVisibility(View.GONE);
		}

		modeButton1 = (ImageButton) cropLayout.findViewById(R.id.mode1);
		modeButton2 = (ImageButton) cropLayout.findViewById(R.id.mode2);
		modeButton3 = (ImageButton) cropLayout.findViewById(R.id.mode3);
		modeButton4 = (ImageButton) cropLayout.findViewById(R.id.mode4);

		if (cropMode == 1) {
			modeButton1.setSelected(false);
			modeButton2.setSelected(true);
			modeButton3.setSelected(false);
			modeButton4.setSelected(false);
		} else if (cropMode == 2) {
			modeButton1.setSelected(false);
			modeButton2.setSelected(false);
			modeButton3.setSelected(true);
			modeButton4.setSelected(false);
		} else if (cropMode == 3) {
			modeButton1.setSelected(false);
			modeButton2.setSelected(false);
			modeButton3.setSelected(false);
			modeButton4.setSelected(true);
		} else {
			modeButton1.setSelected(true);
			modeButton2.setSelected(false);
			modeButton3.setSelected(false);
			modeButton4.setSelected(false);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The bar and button references are refreshed because the bar side depends on orientation.
		updateModeButtons(cropMode);
	}

	public void showStorageToast(Activity activity) {
		int remaining = Util.calculatePicturesRemaining();
		showStorageToast(activity, remaining);
	}

	public void showStorageToast(Activity activity, int remaining) {
		String noStorageText = null;

		// A count of -1 warns only while external storage is being checked; any other count below
		// 1 means no space is left.
		if (remaining == -1) {
			if (Environment.MEDIA_CHECKING.equals(Environment.getExternalStorageState())) {
				noStorageText = activity.getString(R.string.crop_storage_toast_preparing_sd);
			}
		} else if (remaining < 1) {
			noStorageText = activity.getString(R.string.crop_storage_toast_not_enough_space);
		}

		if (null != noStorageText) {
			Utilities.showToast(activity, noStorageText, Toast.LENGTH_LONG).show();
		}
	}
}
