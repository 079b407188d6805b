/*
 * Crops generated PNG files through the CropWallpaper and CropImage activities under Robolectric.
 * Each test writes a 400x300 bitmap to the app cache dir and passes its file URI as the intent
 * data. It waits until the view with id image holds one crop rectangle, then saves or inspects it.
 * CropImageViewAccess and the face test read the view's private highlights list by reflection, so
 * they depend on that field's name and type. The save tests check the result code, the returned
 * output URI or the error toast. ShadowOneFace stands in for FaceDetector's detection methods, but
 * only in the test that names it in its Config.
 */
package com.cysanix.launcher.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.media.FaceDetector;
import android.net.Uri;
import android.provider.MediaStore;

import com.cysanix.launcher.CropImage;
import com.cysanix.launcher.CropWallpaper;
import com.cysanix.launcher.R;
import com.prinedex.gallery.HighlightView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Held here until the crop screens join with the core cycle (TrackedAndMonitoredActivity,
 * Utilities, the permission page); then it moves to src/test/java.
 *
 * A picked picture cropped for the home screen as the theme screen asks for it
 * (ThemeSettingActivity.cropPickedImage): the image opens through com.prinedex.gallery's
 * ImageManager, a crop rectangle of the wallpaper's aspect is placed, Save writes the output file.
 */
@RunWith(RobolectricTestRunner.class)
public class CropWallpaperTest {

	/**
	 * Polls up to 250 times, sleeping 20 ms each round (about 5 s in total), and returns quietly
	 * on timeout, so every caller asserts the condition again afterwards.
	 */
	private static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 250 && !done.call(); i++) {
			// The sleep gives work off the main thread time to run, and the idle then delivers
			// whatever it posted to the main looper.
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
	}

	@Test
	public void pickedPictureIsCroppedToTheOutputFile() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		// Granted before the activity is built, so the permission check runs with write access
		// allowed.
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		File src = new File(ctx.getCacheDir(), "picked.png");
		Bitmap picked = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		picked.eraseColor(0xFF3366CC);
		try (FileOutputStream out = new FileOutputStream(src)) {
			picked.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Passed as EXTRA_OUTPUT; after Save the test decodes this file and expects its URI back
		// in the result.
		final File output = new File(ctx.getCacheDir(), "wallpapercrop.jpg");

		Intent intent = new Intent(ctx, CropWallpaper.class);
		intent.setDataAndType(Uri.fromFile(src), "image/*");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));
		final CropWallpaper crop = Robolectric.buildActivity(CropWallpaper.class, intent).setup().get();
		final CropImageViewAccess view = new CropImageViewAccess(crop);
		// One highlight means the picture has loaded and a crop rectangle has been placed; Save is
		// only clicked after that.
		waitFor(() -> view.highlights() == 1);
		assertEquals(1, view.highlights());

		crop.findViewById(R.id.save).performClick();
		waitFor(() -> crop.isFinishing());
		assertTrue(crop.isFinishing());
		ShadowActivity shadow = Shadows.shadowOf(crop);
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		// The result intent carries the output URI as its action string, not as its data.
		assertEquals(Uri.fromFile(output).toString(), shadow.getResultIntent().getAction());
		// decodeFile returns null when the file is missing or not a decodable image, so non-null
		// shows Save wrote a real picture.
		Bitmap written = BitmapFactory.decodeFile(output.getPath());
		assertNotNull(written);
	}

	@Test
	public void savingACropOfAPictureGoneSinceItOpenedCancels() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		File src = new File(ctx.getCacheDir(), "gone.png");
		try (FileOutputStream out = new FileOutputStream(src)) {
			Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Intent intent = new Intent(ctx, CropImage.class).setDataAndType(Uri.fromFile(src), "image/*");
		final CropImage crop = Robolectric.buildActivity(CropImage.class, intent).setup().get();
		final CropImageViewAccess view = new CropImageViewAccess(crop);
		waitFor(() -> view.highlights() == 1);
		// The source is removed only after the crop rectangle exists, so opening succeeded and
		// only the save meets the missing file.
		assertTrue(src.delete());

		crop.findViewById(R.id.save).performClick();
		waitFor(() -> crop.isFinishing());
		assertTrue(crop.isFinishing());
		// A failed save must both cancel the result and show the save-error toast.
		assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(crop).getResultCode());
		assertEquals(ctx.getString(R.string.crop_msg_save_error), ShadowToast.getTextOfLatestToast());
	}

	/** The detector finds one face with its eyes 10px apart around (50, 40). */
	@Implements(FaceDetector.class)
	public static class ShadowOneFace {
		@Implementation
		protected int fft_detect(Bitmap bitmap) {
			// Reports one face for any bitmap, so the crop screen always gets exactly one face to
			// place a rectangle around.
			return 1;
		}

		@Implementation
		protected void fft_get_face(FaceDetector.Face face, int i) {
			// The shadow writes these private fields of Face by reflection, so the crop code reads
			// a midpoint of (50, 40) and an eye distance of 10.
			ReflectionHelpers.setField(face, "mMidPointX", 50f);
			ReflectionHelpers.setField(face, "mMidPointY", 40f);
			ReflectionHelpers.setField(face, "mEyesDist", 10f);
		}
	}

	@Test
	@Config(shadows = ShadowOneFace.class)
	public void aFaceFoundWithoutAnAspectGetsASquareCrop() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		// The intent carries no aspect extras, which is the case the test name describes.
		File src = new File(ctx.getCacheDir(), "face.png");
		try (FileOutputStream out = new FileOutputStream(src)) {
			Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Intent intent = new Intent(ctx, CropImage.class).setDataAndType(Uri.fromFile(src), "image/*");
		CropImage crop = Robolectric.buildActivity(CropImage.class, intent).setup().get();
		final CropImageViewAccess view = new CropImageViewAccess(crop);
		waitFor(() -> view.highlights() == 1);
		// Reads the same private list that CropImageViewAccess counts, here to get the rectangle
		// itself.
		java.util.List<HighlightView> highlights = ReflectionHelpers.getField(crop.findViewById(R.id.image), "highlights");
		RectF rect = highlights.get(0).mCropRect;
		// A delta of 0 requires width and height to be exactly equal.
		assertEquals(rect.width(), rect.height(), 0f);
	}

	/** Counts the crop rectangles on the crop screen's image view. */
	static class CropImageViewAccess {
		final Activity activity;

		CropImageViewAccess(Activity activity) {
			this.activity = activity;
		}

		int highlights() throws Exception {
			Object view = activity.findViewById(R.id.image);
			// getDeclaredField searches only the view's own runtime class, so the field must be
			// declared there and not on a superclass; setAccessible is needed because it is
			// private.
			java.lang.reflect.Field f = view.getClass().getDeclaredField("highlights");
			f.setAccessible(true);
			return ((java.util.List<?>) f.get(view)).size();
		}
	}
}
