/*
 * Loads an image, lets the user place one crop rectangle over it, pick a color filter and a
 * portrait or wide wallpaper mode, then saves the cropped result. onCreate reads the intent extras
 * and gets the bitmap in one of three ways: from the "data" extra, by decoding a PICASA URI on a
 * background task with a timeout, or through ImageManager. startFaceDetection then swaps in a
 * larger bitmap and runs mRunFaceDetection, which places the default crop and applies
 * setupWallpaperMode. The save button runs onSaveClicked on a worker thread. That method crops
 * from mUserBitmap when a filter is active and from mBitmap otherwise, and can scale, pad and
 * shadow the result. It then either writes a cache file and returns its URI, or hands the result
 * to saveOutput. Work that touches views is posted back through mHandler.
 */
package com.cysanix.cardviewer.fragment.contents.crop;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.FaceDetector;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.cysanix.cardviewer.R;
import com.prinedex.gallery.MonitoredActivity;
import com.cysanix.cardviewer.custom.gallery.HighlightView;
import com.cysanix.cardviewer.custom.gallery.ImageItem;
import com.cysanix.cardviewer.custom.gallery.ImageList;
import com.cysanix.cardviewer.custom.gallery.ImageManager;
import com.cysanix.cardviewer.custom.gallery.ImageUtils;
import com.cysanix.cardviewer.util.CommonUtils;
import com.cysanix.cardviewer.flurry.CardViewerEventTracker;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.CountDownLatch;

public class CropWallpaper extends MonitoredActivity {

	private static final String TAG = "CropImage";
	private static final String PICASA = "picasa";

	/**
	 * Multiplied by the short screen side to get the crop height in setupWallpaperMode mode 0; a
	 * 1080 short side gives (int)(1080 * 1.406061) = 1518.
	 */
	public static final float HMODE_ASPECTY = 1.406061f;
	public static final float WMODE_ASPECTY = 8f / 9f;

	/**
	 * Joined in onCreate into the app-private directory filesDir +
	 * "/custom_res/user/application_icons", which becomes STORAGE_URI.
	 */
	public static final String LOCAL_ROOT_DIR = "/custom_res";
	public static final String LOCAL_USER_ROOT_DIR = LOCAL_ROOT_DIR + "/user";
	public static final String ICON_DIR_NAME = "application_icons";
	/**
	 * Middle part of the cache file name built by getCacheFileName.
	 */
	public static final String TEMP_CACHE_FILE = "cropImage";

	/**
	 * 파일 이름
	 */
	public static final String TEMP_SAVE_FILE = "temp_crop";
	/**
	 * Pixel cap passed to mImage.getBitmap in startFaceDetection when it loads the larger working
	 * bitmap.
	 */
	private static final int MAX_PIXEL_COUNT = 5000000; // can tweak this
	/**
	 * (원본) 이미지 저장할 위치
	 */
	static String STORAGE_URI = Environment.getExternalStorageDirectory() + "/launcherplanet/tmp";

	// These are various options can be specified in the intent.
	private Bitmap.CompressFormat mOutputFormat = Bitmap.CompressFormat.JPEG; // only
																				// used
																				// with
																				// mSaveUri
	private Uri mSaveUri = null;
	/**
	 * True when there is no intent, or when the "setWallpaper" extra is set and no output URI is
	 * given. It picks the wallpaper branch in saveOutput and the fit-the-image sizing in
	 * markDefaultCrop.
	 */
	protected boolean mSetWallpaper = false;

	/**
	 * Mirrors the last mode that setupWallpaperMode applied: 0 for the mode_h button, 1 for
	 * mode_w.
	 */
	private int mCurrentMode;
	/**
	 * Selected item in the filter strip; its tag holds the filter index used by setFilter,
	 * onBackPressed and getFilterName.
	 */
	private View mSelectedFilter;

	/**
	 * True when the EXTRA_OUTPUT string extra is non-empty; when false, onCreate adds a
	 * "setWallpaper" extra to the intent.
	 */
	private boolean mHasOutput;
	/**
	 * Source URI from the intent data, returned to the caller as "src_image_uri".
	 */
	private Uri mSrcImageUri;

	/**
	 * Created while the activity is constructed on the main thread, so everything posted to it
	 * runs on the UI thread.
	 */
	protected final Handler mHandler = new Handler();
	private boolean mDoFaceDetection = true;
	private boolean mIgnoreRatioWithFaceDetection = false;
	private ProgressDialog mProgressDlg;
	private boolean mDrawFrame;
	/**
	 * Read from the "cropMode" extra, and changed later by onClickMode and onClickWallpaperMode.
	 * It is passed to each HighlightView, decides how much the padding shrinks, and is returned as
	 * "mode".
	 */
	private int mCropMode = 0;
	private boolean mScaleUp = true;
	private boolean mIsPicasa = false;
	/**
	 * Set to true on the UI thread when more than one face was detected.
	 */
	boolean mWaitingToPick;

	// All the stuff for cropping...
	protected Bitmap mBitmap;
	/**
	 * Filtered copy of mBitmap made by setFilter; it is recycled and replaced on each new filter
	 * choice.
	 */
	protected Bitmap mUserBitmap;
	/**
	 * When true and mUserBitmap exists, onSaveClicked crops from the filtered copy instead of
	 * mBitmap.
	 */
	protected boolean mUserBitmapEnabled;
	protected CropImagesView mImageView;
	/**
	 * The single crop rectangle, set once the default crop is placed; onSaveClicked does nothing
	 * while it is null.
	 */
	HighlightView mCrop;
	/**
	 * mOutputX/mOutputY and mAspectX/mAspectY are overwritten together by setupWallpaperMode with
	 * the target wallpaper size.
	 */
	protected int mOutputX;
	protected int mOutputY;
	/**
	 * A value above zero, in any crop mode other than 3, makes onSaveClicked draw the image with a
	 * drop shadow inside an mOutputX by mOutputY frame.
	 */
	private int mOutputPadding;
	protected boolean mScale;
	protected int mAspectX;
	protected int mAspectY;
	private ContentResolver mContentResolver;

	/**
	 * Created lazily on the first setFilter call, sized to mBitmap at that moment, and reused for
	 * later filters.
	 */
	private com.skplanet.imagefilter.FilterBuffer mFilterBuffer;

	protected boolean mIsWallpaper = false;

	// gallery stuff
	private ImageList mAllImages;
	/**
	 * Null on the "data" extra and PICASA paths; when set, startFaceDetection loads a larger
	 * bitmap from it, and saveOutput writes next to its file.
	 */
	private ImageItem mImage;

	/**
	 * Layout inflated by onCreate; subclasses can override it to supply another layout.
	 */
	protected int getLayoutResId() {
		return R.layout.cropwallpaper_container;
	}

	@Override
	public void onCreate(Bundle icicle) {

		mIsWallpaper = true;

		Intent intent = getIntent();
		if (intent != null) {
			String output = null;
			try {
				// A ClassCastException while reading the extra as a String is swallowed, which
				// leaves output null.
				output = intent.getStringExtra(MediaStore.EXTRA_OUTPUT);
			} catch (ClassCastException e) {
			}
			mHasOutput = !(output == null || output.isEmpty());
			if (!mHasOutput) {
				// This extra is read back at the "setWallpaper" lookup below when no output URI is
				// given. Adding it also makes intent.getExtras() non-null.
				intent.putExtra("setWallpaper", true);
			}
		} else {
			mSetWallpaper = true;
		}

		super.onCreate(icicle);
		mContentResolver = getContentResolver();
		// Replaces the external-storage default with an app-private path; saveOutput writes the
		// PICASA temp file there.
		STORAGE_URI = getFilesDir().getPath() + LOCAL_USER_ROOT_DIR + "/" + ICON_DIR_NAME;

		// crop feature 기본 init & setcontentview
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The no-title window feature requested just before must be set before setContentView, as
		// Android requires.
		setContentView(getLayoutResId());

		mImageView = (CropImagesView) findViewById(R.id.image);
		mDensity = getResources().getDisplayMetrics().density;

		showStorageToast(this);

		Bundle extras = intent.getExtras();
		if (extras != null) {
			mDrawFrame = extras.getBoolean("drawFrame", false);

			mCropMode = extras.getInt("cropMode", 0);
			// Mode 2 asks for a square crop.
			if (mCropMode == 2) {
				mAspectX = mAspectY = 1;
			}
			mSaveUri = (Uri) extras.getParcelable(MediaStore.EXTRA_OUTPUT);
			if (mSaveUri != null) {
				String outputFormatString = extras.getString("outputFormat");
				if (outputFormatString != null) {
					// The string must name a Bitmap.CompressFormat constant, such as "PNG";
					// Enum.valueOf throws for any other text.
					mOutputFormat = Bitmap.CompressFormat.valueOf(outputFormatString);
				}
			} else {
				mSetWallpaper = extras.getBoolean("setWallpaper");
			}

			// A bitmap passed in the extras skips all URI loading below.
			mBitmap = (Bitmap) extras.getParcelable("data");
			mAspectX = extras.getInt("aspectX");
			mAspectY = extras.getInt("aspectY");
			mOutputX = extras.getInt("outputX");
			mOutputY = extras.getInt("outputY");
			mOutputPadding = extras.getInt("outputPadding");
			mScale = extras.getBoolean("scale", true);
			mScaleUp = extras.getBoolean("scaleUpIfNeeded", true);
			// Face detection stays on unless "noFaceDetection" is present and true.
			mDoFaceDetection = extras.containsKey("noFaceDetection") ? !extras
					.getBoolean("noFaceDetection") : true;
			mIgnoreRatioWithFaceDetection = extras
					.containsKey("IgnoreRatioWithFaceDetection") ? extras
					.getBoolean("IgnoreRatioWithFaceDetection") : false;
		}

		if (mBitmap == null) {
			final Uri uri = intent.getData();
			mSrcImageUri = uri;
			if (uri == null) {
				Log.w(TAG, "Parse Uri from intent returns NULL....");
				finish();
				return;
			}

			// URIs whose first path segment is PICASA are decoded away from the UI thread, and the
			// result is reported through mHandler.
			if (uri.getPathSegments().get(0).equals(PICASA)) {

				mIsPicasa = true;

				ImageUtils.runWithProgress(this, null, getResources().getString(
						R.string.crop_common_msg_wait), new Runnable() {
					@Override
					public void run() {
						try {
							BufferedInputStream fileStream = new BufferedInputStream(
									mContentResolver.openInputStream(uri), 16 * 1024);

							final BitmapFactory.Options options = new BitmapFactory.Options();
							options.inScaled = false;
							options.inPreferredConfig = Bitmap.Config.RGB_565;
							options.inDither = true;

							if (fileStream != null) {
								// Reading the bounds consumes the stream, so it is closed and
								// opened again before the real decode.
								options.inSampleSize = computeSampleSize(fileStream, 1024, 1024);
								fileStream.close();
								fileStream = new BufferedInputStream(
										mContentResolver.openInputStream(uri), 16 * 1024);
								if (fileStream != null) {
									options.inDither = false;
									options.inJustDecodeBounds = false;

									// cancel the decoding if it takes too long
									Thread thread = new Thread("BitmapTimeoutThread") {
										public void run() {
											try {
												sleep(6000);
												options.requestCancelDecode();
											} catch (InterruptedException e) {
											}
										};
									};
									thread.start();

									mBitmap = BitmapFactory.decodeStream(fileStream, null, options);
									fileStream.close();

								}
							}
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
						}
						// On failure, a non-cancelable dialog is shown after 500 ms, and its OK
						// button finishes the activity.
						if (mBitmap == null) {
							Log.w(TAG, "Picasa bitmap decode fail with " + uri);
							mHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									new AlertDialog.Builder(CropWallpaper.this)
											.setCancelable(false)
											.setIcon(android.R.drawable.ic_dialog_alert)
											.setTitle(
													getResources()
															.getString(
																	R.string.crop_dialog_error_title_network_fail))
											.setMessage(
													getResources()
															.getString(
																	R.string.crop_dialog_error_msg_picasa_fail))
											.setPositiveButton(android.R.string.ok,
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(DialogInterface dialog,
																int which) {
															finish();
														}
													}).show();
								}
							}, 500);
						} else {
							// On success, face detection starts on the UI thread, because it
							// touches mImageView.
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									startFaceDetection();
								}
							});
						}
					}
				}, mHandler);

			} else {
				try {
					// Tries the item's thumbnail first and falls back to decoding the full stream
					// only when the thumbnail is null.
					mAllImages = ImageManager.makeImageList(mContentResolver, uri, 1);
					mImage = mAllImages.getImageItem(uri);
					if (mImage != null) {
						// data 구해오는 부분
						mBitmap = mImage.getThumbnailBitmap(true);
						if (mBitmap == null) {
							InputStream imageStream = mImage.openInputStream();
							mBitmap = BitmapFactory.decodeStream(imageStream);
							if (imageStream != null) {
								imageStream.close();
							}
						} else {
							Log.w(TAG, "Bitmap decode fail with " + uri);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (mBitmap == null) {
					finish();
					return;
				}
			}
		}
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// The progress dialog appears on the UI thread. onSaveClicked then runs on a new thread,
		// and its UI changes come back through mHandler.
		findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showProgress();
				new Thread() {
					public void run() {
						onSaveClicked();
						CardViewerEventTracker.sendEvent(CropWallpaper.this,
								CardViewerEventTracker.Event.EVENT_ADDPHOTO_DONE);
					}
				}.start();
			}
		});

		// On the PICASA path, startFaceDetection is posted once the background decode succeeds.
		if (!mIsPicasa) {
			startFaceDetection();

		}

		// Forces scaling on and overrides the "scale" extra read earlier.
		mScale = true;
		mWallpaperLayout = (ViewGroup) findViewById(R.id.crop_wallpaper);
		
		mProgressLayout = (FrameLayout) findViewById(R.id.progress_layout);
		
		mFilterList = (LinearLayout) findViewById(R.id.filter_list);
		mFilterScrollView = (HorizontalScrollView) findViewById(R.id.filter_selector);

		LayoutInflater inflater = getLayoutInflater();
		// One strip item per thumbnail resource; the item's tag is its filter index, and index 0
		// starts out selected.
		for (int i = 0; i < LauncherImageFilter.sFilterThumbRes.length; i++) {
			View item = inflater.inflate(R.layout.cropwallpaper_filter, mFilterList, false);
			item.findViewById(R.id.image).setBackgroundResource(
					LauncherImageFilter.sFilterThumbRes[i]);
			if (i == 0) {
				item.setSelected(true);
				mSelectedFilter = item;
			}
			item.setTag(i);
			item.setOnClickListener(mFilterClickListener);
			mFilterList.addView(item);
		}
		
		mLauncherImageFilter = new LauncherImageFilter();
	}

	/**
	 * Decodes bounds only and asks ImageUtils for a sample size. With 1024 by 1024 it passes a
	 * side limit of 512 and a pixel limit of 1048576.
	 */
	private static int computeSampleSize(InputStream is, int maxWidth, int maxHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(is, null, options);
		return ImageUtils.computeSampleSize(options, Math.min(maxWidth, maxHeight) / 2, maxWidth
				* maxHeight);
	}

	/**
	 * Must be called on the UI thread. It shows the current bitmap, then on a background task
	 * loads a bitmap of up to MAX_PIXEL_COUNT pixels and runs mRunFaceDetection.
	 */
	private void startFaceDetection() {
		if (isFinishing()) {
			return;
		}

		mImageView.setImageBitmapResetBase(mBitmap, true);

		ImageUtils
				.runWithProgress(this, null, getResources().getString(
						R.string.crop_common_msg_wait), new Runnable() {
					@Override
					public void run() {
						// The latch holds the background task until the UI thread has installed
						// the final bitmap. Without it, mRunFaceDetection could read an image
						// matrix that is still the old one.
						final CountDownLatch latch = new CountDownLatch(1);
						final Bitmap b = (mImage != null) ? mImage.getBitmap(-1, MAX_PIXEL_COUNT)
								: mBitmap;
						mHandler.post(new Runnable() {
							public void run() {
								if (b != mBitmap && b != null) {
									mImageView.setImageBitmapResetBase(b, true);
									// The old bitmap is recycled only after the view has switched
									// to the new one.
									mBitmap.recycle();
									mBitmap = b;
								}
								if (mImageView.getScale() == 1F) {
									mImageView.center(true, true);
								}
								latch.countDown();
							}
						});

						try {
							latch.await();
						} catch (InterruptedException e) {
							throw new RuntimeException(e);
						}
						mRunFaceDetection.run();
					}
				}, mHandler);
	}

	/**
	 * scale and imageMatrix are shared by createScaledBitmap, markFace and run. faces holds at
	 * most three detections.
	 */
	Runnable mRunFaceDetection = new Runnable() {
		float scale = 1F;
		Matrix imageMatrix;
		FaceDetector.Face[] faces = new FaceDetector.Face[3];
		int faceCount;

		/*
		 * get the scaled bitmap to get the optimized faces
		 */
		private Bitmap createScaledBitmap() {
			if (mBitmap == null) {
				return null;
			}
			// Shrinks wide images to 256 px for the detector; a width of 1024 gives a scale of
			// 0.25, which run turns into 4 to map faces back.
			if (mBitmap.getWidth() > 256) {
				scale = 256F / mBitmap.getWidth();
			}
			Matrix matrix = new Matrix();
			matrix.setScale(scale, scale);
			// With scale 1 this can return mBitmap itself, which is why run recycles faceBitmap
			// only when it differs from mBitmap.
			Bitmap sbmp = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(),
					mBitmap.getHeight(), matrix, true);
			return sbmp;
		}

		// Builds a square around the eye midpoint with sides of four times the eye distance, in
		// full-bitmap coordinates. For example, a distance of 20 on the scaled bitmap with scale 4
		// gives 80, and the square becomes 320 wide.
		private void markFace(FaceDetector.Face face) {
			PointF eyesMP = new PointF();
			float eyesDistance = face.eyesDistance() * scale;
			int ed = (int) eyesDistance;

			// gaze distance == face width??? near enough!
			int distance = 2 * ed;
			face.getMidPoint(eyesMP);

			eyesMP.x *= scale;
			eyesMP.y *= scale;

			int left = (int) eyesMP.x;
			int top = (int) eyesMP.y;

			HighlightView hv = new HighlightView(mImageView);
			hv.setHandles(getResources().getDrawable(R.drawable.crop_handle), getResources()
					.getDrawable(R.drawable.crop_handle), null);
			int width = mBitmap.getWidth();
			int height = mBitmap.getHeight();

			Rect imageRect = new Rect(0, 0, width, height);

			RectF faceRect = new RectF(left, top, left, top);
			faceRect.inset(-distance, -distance);

			// A negative inset by the overflow shrinks both sides equally, which keeps the square
			// centered on the face.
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
				faceRect
						.inset(faceRect.bottom - imageRect.bottom, faceRect.bottom - imageRect.bottom);
			}

			// Widens the rectangle to height times aspect when that fits the image; otherwise it
			// keeps the width and trims the height to width divided by aspect.
			if (!mIgnoreRatioWithFaceDetection) {
				float aspect = (float) mAspectX / mAspectY;
				float newWidth = faceRect.height() * aspect;
				if (newWidth <= imageRect.width()) {
					faceRect.inset(-(newWidth - faceRect.width()) / 2, 0);
				} else {
					float newHeight = faceRect.width() / aspect;
					faceRect.inset(0, (faceRect.height() - newHeight) / 2);
				}
			}

			hv.setup(imageMatrix, imageRect, faceRect, mCropMode, (mAspectX != 0 && mAspectY != 0));
			mImageView.add(hv);
		}

		// Places a centered rectangle. Without an aspect it is a square of 4/5 of the shorter
		// side. For a 1000x800 image and aspect 16:9, the non-wallpaper case gives 640x360 and the
		// wallpaper case gives the largest fitting 1000x562 at (0,119).
		private void markDefaultCrop() {
			HighlightView hv = new HighlightView(mImageView);
			hv.setHandles(getResources().getDrawable(R.drawable.crop_handle), getResources()
					.getDrawable(R.drawable.crop_handle), null);
			int width = mBitmap.getWidth();
			int height = mBitmap.getHeight();

			Rect imageRect = new Rect(0, 0, width, height);

			// Make the default size about 4/5 of the width or height
			int cropWidth = Math.min(width, height) * 4 / 5;
			int cropHeight = cropWidth;

			if (mAspectX != 0 && mAspectY != 0) {
				if (!mSetWallpaper) {
					if (mAspectX > mAspectY) {
						cropHeight = cropWidth * mAspectY / mAspectX;
					} else {
						cropWidth = cropHeight * mAspectX / mAspectY;
					}
				} else {
					if (mAspectX != 0 && mAspectY != 0) {
						if (mAspectX > mAspectY) {
							cropWidth = Math.min(mAspectX * height / mAspectY, width);
							cropHeight = cropWidth * mAspectY / mAspectX;
						} else {
							cropHeight = Math.min(mAspectY * width / mAspectX, height);
							cropWidth = cropHeight * mAspectX / mAspectY;
						}
					}
				}
			}

			int x = (width - cropWidth) / 2;
			int y = (height - cropHeight) / 2;

			RectF cropRect = new RectF(x, y, x + cropWidth, y + cropHeight);
			hv.setup(imageMatrix, imageRect, cropRect, mCropMode, (mAspectX != 0 && mAspectY != 0));
			mImageView.add(hv);
		}

		// Runs on startFaceDetection's background task. Detection happens there, and marking the
		// crop is posted to the UI thread.
		public void run() {
			imageMatrix = mImageView.getImageMatrix();
			Bitmap faceBitmap = createScaledBitmap();
			// Inverts the downscale factor, so detector coordinates multiply back up to mBitmap
			// pixels.
			scale = 1F / scale;
			if (faceBitmap != null && mDoFaceDetection) {
				FaceDetector detector = new FaceDetector(faceBitmap.getWidth(),
						faceBitmap.getHeight(), faces.length);
				faceCount = detector.findFaces(faceBitmap, faces);
			}

			if (faceBitmap != null && faceBitmap != mBitmap) {
				faceBitmap.recycle();
				faceBitmap = null;
			}

			mHandler.post(new Runnable() {
				public void run() {
					// Uses the detected count before faceCount is cleared on the next line.
					mWaitingToPick = faceCount > 1;
					// the detected faces are ignored, the default crop is always used
					faceCount = 0;
					if (faceCount > 0) {
						for (int i = 0; i < faceCount; i++) {
							markFace(faces[i]);
						}
					} else {
						// setupWallpaperMode then replaces this rectangle with the wallpaper-sized
						// one for modes 0 and 1, and returns without change for any other mode.
						markDefaultCrop();
						// 셋업을 해준다
						setupWallpaperMode(mCropMode);

					}
					mImageView.invalidate();
					// mCrop is set only when exactly one highlight view exists.
					if (mImageView.mHighlightViews.size() == 1) {
						mCrop = mImageView.mHighlightViews.get(0);
						mCrop.setFocus(true);
					}

					if (faceCount > 1) {
					}
				}
			});
		}
	};

	/**
	 * Runs on the save button's worker thread. While a filter is still being computed, while no
	 * crop exists, or after a save has started, it only dismisses the progress dialog.
	 */
	protected void onSaveClicked() {
		if (mProgressLayout.getVisibility() == View.VISIBLE) {
			postDismissProgress();
			return;
		}

		if (mCrop == null || mSaving) {
			postDismissProgress();
			return;
		}
		mSaving = true;

		Bitmap sourceBitmap;
		// When a filter is active, the crop is taken from the filtered bitmap.
		if (mUserBitmapEnabled && mUserBitmap != null) {
			sourceBitmap = mUserBitmap;
		} else {
			sourceBitmap = mBitmap;
		}
		Bitmap croppedImage;

		// Fills a fixed mOutputX by mOutputY bitmap. With a 800x600 crop and 400x300 output,
		// dx=200 and dy=150, so the middle 400x300 of the source is taken. With a 200x100 crop,
		// the destination shrinks to a centered 200x100.
		if (mOutputX != 0 && mOutputY != 0 && !mScale) {
			croppedImage = Bitmap.createBitmap(mOutputX, mOutputY, Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(croppedImage);

			Rect srcRect = mCrop.getCropRect();
			Rect dstRect = new Rect(0, 0, mOutputX, mOutputY);

			int dx = (srcRect.width() - dstRect.width()) / 2;
			int dy = (srcRect.height() - dstRect.height()) / 2;

			// If the srcRect is too big, use the center part of it.
			srcRect.inset(Math.max(0, dx), Math.max(0, dy));

			// If the dstRect is too big, use the center part of it.
			dstRect.inset(Math.max(0, -dx), Math.max(0, -dy));

			// Draw the cropped bitmap in the center
			canvas.drawBitmap(sourceBitmap, srcRect, dstRect, null);

			// Release bitmap memory as soon as possible
			mImageView.clear();

			// The view is cleared first, so it no longer draws mBitmap when it is recycled.
			mBitmap.recycle();

			canvas.setBitmap(null);
		} else {
			// Copies the crop region pixel for pixel, then resizes it to mOutputX by mOutputY when
			// both are set.
			Rect r = mCrop.getCropRect();

			int width = r.width();
			int height = r.height();

			croppedImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			{
				Canvas canvas = new Canvas(croppedImage);
				Rect dstRect = new Rect(0, 0, width, height);
				canvas.drawBitmap(sourceBitmap, r, dstRect, null);
				canvas.setBitmap(null);
			}

			if (mOutputX != 0 && mOutputY != 0 && mScale) {
				Matrix m = new Matrix();

				croppedImage = ImageUtils.resizeBitmap(m, croppedImage, mOutputX, mOutputY, mScaleUp,
						true);
			}
		}

		// Builds the shadow frame. The image is first drawn inset by 14 px, and its blurred alpha
		// becomes the shadow. The canvas is then cleared, the shadow drawn in translucent black,
		// and the image drawn again inset by padding. mOutputX and mOutputY must be positive here,
		// because they size the new bitmap.
		if (mOutputPadding > 0 && mCropMode != 3) {
			int padding = mOutputPadding;
			int minPadding = 1;

			Bitmap b = Bitmap.createBitmap(mOutputX, mOutputY, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(b);

			// 테두리 추가 & shadow 추가
			if (mCropMode == 1) {
				// Padding shrinks by 1 in mode 1 and by 2 in mode 2, with a floor of 1; for
				// example, padding 3 in mode 2 becomes 1.
				padding -= 1;
			} else if (mCropMode == 2) {
				padding -= 2;
			}
			if (padding < minPadding) {
				padding = minPadding;
			}

			final int offset = 14;
			// For an output width of 720 this is (720 - 28) / 720, about 0.961, which leaves 14 px
			// on each side.
			float scalex = (float) (mOutputX - offset * 2) / mOutputX;
			float scaley = (float) (mOutputY - offset * 2) / mOutputY;
			canvas.save();
			canvas.translate(offset, offset);
			canvas.scale(scalex, scaley);
			Paint tmp = new Paint();
			tmp.setFilterBitmap(true);
			tmp.setAntiAlias(true);
			canvas.drawBitmap(croppedImage, 0, 0, tmp);
			canvas.restore();
			//
			// 블러 필터를 적용한 이미지를 먼저 그려주고, 원본을 그 위에 그려줌
			//

			// 투명한 배경의 이미지를 만듦
			int[] offsetXY = new int[2];
			Paint p = new Paint();
			p.setMaskFilter(new BlurMaskFilter(14, BlurMaskFilter.Blur.NORMAL));
			p.setFilterBitmap(true);
			p.setAntiAlias(true);

			// extractAlpha returns a mask enlarged by the blur and writes the mask's top-left
			// offset into offsetXY, which places the shadow correctly below.
			Bitmap shadowImg = b.extractAlpha(p, offsetXY);

			// 캔버스를 초기화함
			canvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);

			// paint shadow
			Paint shadowPaint = new Paint();
			shadowPaint.setColor(Color.BLACK);
			shadowPaint.setAlpha(150);
			shadowPaint.setFilterBitmap(true);
			shadowPaint.setAntiAlias(true);
			canvas.drawBitmap(shadowImg, offsetXY[0], offsetXY[1], shadowPaint);
			shadowImg.recycle();
			shadowImg = null;

			{
				// 그림자가 적용된bitmap에 원본을 그려줌

				float scalex1 = (float) (mOutputX - padding * 2) / mOutputX;
				float scaley1 = (float) (mOutputY - padding * 2) / mOutputY;
				canvas.save();
				canvas.translate(padding, padding);
				canvas.scale(scalex1, scaley1);
				canvas.drawBitmap(croppedImage, 0, 0, tmp);
				canvas.restore();
			}

			canvas.setBitmap(null);
			// The unpadded crop is released, and b becomes the result.
			croppedImage.recycle();

			croppedImage = b;
		}

		Intent intent = getIntent();

		final Bitmap b = croppedImage;
		Bundle extras = intent.getExtras();
		// When the intent has extras, the result is saved as a cache file named from "home_id"
		// (default 0). The caller gets "image_uri", "mode" and "src_image_uri" in an "inline-data"
		// intent, or RESULT_CANCELED if saving throws.
		if (extras != null) {
			try {
				Bundle resultExtras = new Bundle();
				Uri uri = CommonUtils.saveBitmap(this, croppedImage,
						getCacheFileName(intent.getLongExtra("home_id", 0L)), 1);
				resultExtras.putString("image_uri", uri == null ? null : uri.toString());
				resultExtras.putInt("mode", mCropMode);
				resultExtras.putString("src_image_uri",
						mSrcImageUri == null ? null : mSrcImageUri.toString());
				setResult(RESULT_OK, new Intent().setAction("inline-data").putExtras(resultExtras));
				finish();
			} catch (Exception e) {
				e.printStackTrace();
				setResult(RESULT_CANCELED);
				finish();
			}
		} else {
			// Without extras, saveOutput runs under a progress message that depends on whether the
			// result becomes the wallpaper.
			final int message;
			if (mSetWallpaper == true) {
				message = R.string.crop_msg_wallpaper___notused;
			} else {
				message = R.string.crop_msg_saving_image;
			}
			ImageUtils.runWithProgress(this, null, getResources().getString(message),
					new Runnable() {
						@Override
						public void run() {
							saveOutput(b);
						}
					}, mHandler);

		}
	}

	/**
	 * Hook called after the wallpaper attempt with its outcome; subclasses override it.
	 */
	protected void onSetWallpaper(boolean isSuccess) {

	}

	/**
	 * Called just before WallpaperManager.setBitmap, and asks for the mode 0 wallpaper size.
	 */
	protected void onPreWallpaper() {
		if (findViewById(R.id.mode_h).isSelected()) {
		}
		setWallpaperDimension(0);
	}

	/**
	 * Hook that lets the result extras depend on the selected filter index (0 when none is
	 * selected).
	 */
	protected void onResultExtras(Bundle extras) {
		int m = mSelectedFilter != null ? (Integer) mSelectedFilter.getTag() : 0;
		if (m > 4) {
		}
	}

	/**
	 * Set by the first accepted save; later taps only dismiss the progress dialog.
	 */
	boolean mSaving;

	/**
	 * Sends the result to one of three places: a stream to mSaveUri, the system wallpaper, or a
	 * new image file. It then recycles the bitmap on the UI thread and finishes.
	 */
	private void saveOutput(final Bitmap croppedImage) {

		if (mSaveUri != null) {
			OutputStream outputStream = null;
			try {
				outputStream = mContentResolver.openOutputStream(mSaveUri);
				if (outputStream != null) {
					// Quality 100 applies to JPEG; PNG ignores the quality value.
					croppedImage.compress(mOutputFormat, 100, outputStream);
				}
			} catch (IOException ex) {
				Log.e(TAG, "Cannot open file: " + mSaveUri, ex);
			} finally {
				ImageUtils.closeSilently(outputStream);
			}

			Bundle extras = new Bundle();
			onResultExtras(extras);
			// The result intent's action is the save URI string.
			setResult(RESULT_OK, new Intent(mSaveUri.toString()).putExtras(extras));
		} else if (mSetWallpaper) {

			try {
				onPreWallpaper();
				WallpaperManager.getInstance(this).setBitmap(croppedImage);
				onSetWallpaper(true);
				setResult(RESULT_OK);
			} catch (IOException e) {
				Log.e(TAG, "Failed to set wallpaper.", e);
				onSetWallpaper(false);
				setResult(RESULT_CANCELED);
			}
		} else {

			Bundle extras = new Bundle();
			String cropRectString = mCrop.getCropRect().toString();
			extras.putString("rect", cropRectString);
			// For PICASA sources, the PNG is written to a fixed temp file in STORAGE_URI,
			// overwriting any earlier one, and the result is flagged with "isPicasa".
			if (mIsPicasa) {
				File storagePath = new File(STORAGE_URI);
				if (!storagePath.exists()) {
					storagePath.mkdirs();
				}
				File destFile = new File(storagePath, TEMP_SAVE_FILE);
				try {
					if (!destFile.exists()) {
						destFile.createNewFile();
					}

					FileOutputStream oos = new FileOutputStream(destFile);
					croppedImage.compress(Bitmap.CompressFormat.PNG, 100, oos);

					oos.flush();
					oos.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				extras.putBoolean("isPicasa", true);
				setResult(RESULT_OK, new Intent().putExtras(extras));
			} else {
				// Otherwise a sibling file named base-N.jpg is inserted, using the smallest unused
				// N from 1; "photo.jpg" with "photo-1.jpg" already present becomes "photo-2.jpg".
				File file = new File(mImage.getFilePath());
				File pictures = new File(file.getParent());

				// If the source file is gone, the result is canceled and the bitmap is released on
				// the UI thread before finishing.
				if (!file.exists()) {
					setResult(RESULT_CANCELED);
					if (croppedImage != null) {
						mHandler.post(new Runnable() {
							@SuppressWarnings("hiding")
							final Bitmap b = croppedImage;

							public void run() {
								mImageView.clear();
								b.recycle();
							}
						});
					}
					finish();
					return;
				}
				String fileName = file.getName();
				int end = fileName.lastIndexOf(".");
				fileName = fileName.substring(0, (end < 0 ? fileName.length() - 1 : end));
				int i = 0;
				while (true) {
					i++;
					String name = new StringBuilder().append(pictures.toString()).append("/")
							.append(fileName).append("-").append(i).append(".jpg").toString();
					File newFile = new File(name);

					if (!newFile.exists()) {
						break;
					}
				}

				try {
					int[] degree = new int[1];
					Uri uri = ImageManager.insertImage(mContentResolver, mImage.getContentUri(),
							mImage.getMimeType(), null, pictures.toString(), fileName + "-" + i
									+ ".jpg", croppedImage, null, degree);
					// The inserted image's URI is returned as the intent action, together with the
					// "rect" extra.
					setResult(RESULT_OK, new Intent().setAction(uri.toString()).putExtras(extras));
				} catch (Exception e) {
					// failed to write out the new image, possibly a full sd
					// card.
					Log.e(TAG, "store image fail, continue anyway", e);
				}
			}
		}
		// Recycling is posted, so the view is cleared on the UI thread before the bitmap it may
		// still draw is released.
		mHandler.post(new Runnable() {
			@SuppressWarnings("hiding")
			final Bitmap b = croppedImage;

			public void run() {
				mImageView.clear();
				b.recycle();
			}
		});
		finish();
	}

	protected void onPause() {
		super.onPause();

	}

	/**
	 * Releases the image list, view contents, both bitmaps and the progress dialog; mUserBitmap is
	 * checked with isRecycled so it is not recycled twice.
	 */
	protected void onDestroy() {
		
		if (mAllImages != null) {
			mAllImages.close();
		}

		if (mImageView != null) {
			mImageView.clear();
		}

		if (mBitmap != null) {
			mBitmap.recycle();
		}

		if (mUserBitmap != null && !mUserBitmap.isRecycled()) {
			mUserBitmap.recycle();
		}
		
		dismissProgress();
		
		super.onDestroy();
	}

	/**
	 * Puts every highlight view back into mode 0; the wallpaper mode buttons and sizes are left as
	 * they are.
	 */
	public void onClickMode(View v) {
		mCropMode = 0;
		for (int i = 0; i < this.mImageView.mHighlightViews.size(); i++) {
			mImageView.mHighlightViews.get(i).setMode(0);
		}
		mImageView.invalidate();

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	/**
	 * Picks the storage state message for the current external storage.
	 */
	public void showStorageToast(Activity activity) {
		showStorageToast(activity, ImageUtils.getStorageStatus());
	}

	/**
	 * Chooses a message from the status: -1 gives the preparing or no-storage text, and any other
	 * value below 1 gives the not-enough-space text.
	 */
	public void showStorageToast(Activity activity, int spaceStatus) {
		String message = null;
		if (spaceStatus == -1) {
			message = Environment.getExternalStorageState() == Environment.MEDIA_CHECKING ? activity
					.getString(R.string.crop_storage_toast_preparing_sd) : activity
					.getString(R.string.crop_storage_toast_no_storage);
		} else if (spaceStatus < 1) {
			message = activity.getString(R.string.crop_storage_toast_not_enough_space);
		}
	}

	private float mDensity;

	private ViewGroup mWallpaperLayout;
	private LinearLayout mFilterList;
	private FrameLayout mProgressLayout;
	private HorizontalScrollView mFilterScrollView;

	private LauncherImageFilter mLauncherImageFilter;

	private com.skplanet.imagefilter.pipeline.core.SourcePicture mSourcePicture;

	/**
	 * Asks for a wallpaper size whose height is the long screen side. Mode 0 uses the short side
	 * as the width; other modes use the larger of twice the short side and the long side. A
	 * 1080x1920 screen gives 1080x1920, or 2160x1920.
	 */
	@SuppressLint("NewApi")
	private void setWallpaperDimension(int mode) {

		final DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int lcdX = Math.max(dm.widthPixels, dm.heightPixels);
		int lcdY = Math.min(dm.widthPixels, dm.heightPixels);
		int desiredWidth;
		if (mode == 0) {
			// 세로모드
			desiredWidth = lcdY;
		} else {
			desiredWidth = Math.max(lcdY * 2, lcdX);
		}

		WallpaperManager.getInstance(this).suggestDesiredDimensions(desiredWidth, lcdX);
	}

	/**
	 * Mode 0 targets short side by (int)(short side * HMODE_ASPECTY), and mode 1 targets twice the
	 * short side by the long side; any other mode, or an already selected button, returns at once.
	 * The target becomes both aspect and output size, and the crop is reset to the largest
	 * centered rectangle of that ratio. On a 1080x1920 screen in mode 1 with a 4000x3000 image,
	 * that is 3375x3000 at (312,0).
	 */
	@SuppressLint("NewApi")
	private void setupWallpaperMode(int mode) {
		final DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int lcdX = Math.max(dm.widthPixels, dm.heightPixels);
		int lcdY = Math.min(dm.widthPixels, dm.heightPixels);
		int desiredWidth = lcdY;
		int desiredHeight = lcdX;
		View v = mWallpaperLayout.findViewById(R.id.mode_h);
		View v1 = mWallpaperLayout.findViewById(R.id.mode_w);

		if (mode == 0) {
			if (v.isSelected()) {
				return;
			}
			desiredHeight = (int) ((float) lcdY * HMODE_ASPECTY);
			v.setSelected(true);
			v1.setSelected(false);

			mCurrentMode = 0;

		} else if (mode == 1) {
			if (v1.isSelected()) {
				return;
			}
			desiredWidth = lcdY * 2;

			v.setSelected(false);
			v1.setSelected(true);
			mCurrentMode = 1;
		} else {
			return;
		}

		mAspectX = mOutputX = desiredWidth;
		mAspectY = mOutputY = desiredHeight;

		if (mImageView.mHighlightViews.size() == 1) {
			HighlightView hv = mImageView.mHighlightViews.get(0);

			int width = mBitmap.getWidth();
			int height = mBitmap.getHeight();

			Rect imageRect = new Rect(0, 0, width, height);

			int cropWidth = Math.min(width, height);
			int cropHeight = cropWidth;

			if (mAspectX != 0 && mAspectY != 0) {

				if (mAspectX > mAspectY) {
					cropWidth = Math.min(mAspectX * height / mAspectY, width);
					cropHeight = cropWidth * mAspectY / mAspectX;
				} else {
					cropHeight = Math.min(mAspectY * width / mAspectX, height);
					cropWidth = cropHeight * mAspectX / mAspectY;
				}

			}

			int x = (width - cropWidth) / 2;
			int y = (height - cropHeight) / 2;

			RectF cropRect = new RectF(x, y, x + cropWidth, y + cropHeight);
			// Crop mode 0 is passed to the rectangle whatever the wallpaper mode is.
			hv.setup(mImageView.getImageMatrix(), imageRect, cropRect, 0,
					(mAspectX != 0 && mAspectY != 0));

			mImageView.requestLayout();
			mImageView.invalidate();
		}
	}

	/**
	 * Maps the tapped button to mode 0 or 1 and stores it in mCropMode, so the returned "mode" and
	 * the padding rules follow the button.
	 */
	public void onClickWallpaperMode(View v) {
		View mH = mWallpaperLayout.findViewById(R.id.mode_h);
		View mW = mWallpaperLayout.findViewById(R.id.mode_w);
		int mode = -1;
		if (v == mH) {
			mode = 0;
		} else if (v == mW) {
			mode = 1;
		} else {
			return;
		}
		mCropMode = mode;
		setupWallpaperMode(mode);
	}

	/**
	 * Ignores a tap on the current item, a tap while a filter is still being computed, and any tap
	 * before a bitmap exists.
	 */
	private View.OnClickListener mFilterClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View view) {
			if (mSelectedFilter == view)
				return;
			
			if (mProgressLayout.getVisibility() == View.VISIBLE)
				return;
			
			if (mBitmap == null)
				return;
			
			if (mSelectedFilter != null) {
				mSelectedFilter.setSelected(false);
			}
			view.setSelected(true);
			mSelectedFilter = view;
			setFilter((Integer) view.getTag());
		}
	};

	/**
	 * Resource filters draw a drawable over a copy of mBitmap right away. Pipeline filters run
	 * asynchronously and show a progress layout until onBitmapReady. An index with neither reverts
	 * to mBitmap and switches the filtered source off.
	 */
	private void setFilter(int filter) {
		if (mBitmap == null)
			return;
		
		if (mFilterBuffer == null) {
			mFilterBuffer = new com.skplanet.imagefilter.FilterBuffer(mBitmap.getWidth(), mBitmap.getHeight());
		}

		LauncherImageFilter.Filter f = mLauncherImageFilter.getFilter(filter, mFilterBuffer);
		
		// The view drops its bitmap before the previous filtered copy is recycled, so it never
		// draws a recycled bitmap.
		mImageView.setImageBitmap(null);

		if (mUserBitmap != null) {
			mUserBitmap.recycle();
			mUserBitmap = null;
		}
		
		if (f.resid > 0) {
			Bitmap b = Bitmap.createBitmap(mBitmap.getWidth(), mBitmap.getHeight(), mBitmap.getConfig());
			Canvas canvas = new Canvas(b);
			canvas.drawBitmap(mBitmap, 0, 0, null);
			Drawable d = getResources().getDrawable(f.resid);
			d.setBounds(0, 0, b.getWidth(), b.getHeight());
			d.draw(canvas);
			canvas.setBitmap(null);
			mUserBitmap = b;
			mImageView.setImageBitmapResetBase(mUserBitmap, true);
			mUserBitmapEnabled = true;
		} else {
			if (f.filterUnit != null) {

				mProgressLayout.setVisibility(View.VISIBLE);
				f.filterUnit.setStepValue(mLauncherImageFilter.getFilterStepValue(2));
				f.filterUnit.setOnBitmapReadyListener(new com.skplanet.imagefilter.pipeline.core.FilterTarget.OnBitmapReadyListener() {
					@Override
					public void onBitmapReady(Bitmap bitmap) {
						// Called by the pipeline. The view and progress layout are then updated on
						// the UI thread through mHandler.
						mUserBitmap = bitmap;
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								mProgressLayout.setVisibility(View.GONE);
								mImageView.setImageBitmapResetBase(mUserBitmap, true);
								mUserBitmapEnabled = true;
							}
						});
					}
				});
				mSourcePicture = new com.skplanet.imagefilter.pipeline.core.SourcePicture(mFilterBuffer,
						mBitmap);
				if (mSourcePicture == null) {
					mSourcePicture = new com.skplanet.imagefilter.pipeline.core.SourcePicture(mFilterBuffer,
							mBitmap);
				} else {
					mSourcePicture.reset();
					mSourcePicture.setBitmap(mBitmap);
				}
				// Attaches the filter unit and starts processing; the output arrives in the
				// listener above.
				mSourcePicture.addTarget(f.filterUnit);
				mSourcePicture.processImage();
			} else {
				mImageView.setImageBitmapResetBase(mBitmap, true);
				mUserBitmapEnabled = false;
			}
		}
			
	}

	/**
	 * While a filter other than the first is selected, Back selects the first filter and scrolls
	 * the strip to the start instead of leaving the activity.
	 */
	@Override
	public void onBackPressed() {
		if (mSelectedFilter != null && (Integer) mSelectedFilter.getTag() > 0) {
			mFilterClickListener.onClick(mFilterList.getChildAt(0));
			mFilterScrollView.smoothScrollTo(0, 0);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Returns the name for the selected filter index, and the name at index 0 when nothing is
	 * selected or the index is out of range.
	 */
	private String getFilterName() {
		if (mSelectedFilter != null) {
			int filterIndex = (Integer) mSelectedFilter.getTag();
			if (filterIndex >= 0 && filterIndex < ImageFilter.sFilterNames.length) {
				return ImageFilter.sFilterNames[filterIndex];
			}
		}
		return ImageFilter.sFilterNames[0];
	}

	/**
	 * Shown on the UI thread before the save thread starts; it cannot be cancelled, and is closed
	 * by dismissProgress.
	 */
	private void showProgress() {
		mProgressDlg = new ProgressDialog(this);
		mProgressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDlg.setMessage(getString(R.string.common_dialog_loading));
		mProgressDlg.setCancelable(false);
		mProgressDlg.show();
	}

	private void dismissProgress() {
		if (mProgressDlg != null && mProgressDlg.isShowing()) {
			mProgressDlg.dismiss();
		}
	}

	/**
	 * Lets the save worker thread close the dialog on the UI thread.
	 */
	private void postDismissProgress() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				dismissProgress();
			}
		});
	}

	/**
	 * For homeId 7 this gives "7_cropImage_" followed by the current time in milliseconds, so each
	 * save gets a new name.
	 */
	private String getCacheFileName(long homeId) {
		return (homeId + "_" + TEMP_CACHE_FILE + "_" + System.currentTimeMillis());
	}
}
