package com.prinedex.gallery;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The crop rectangle rules CropImageView relies on: a touch inside moves it (32), near an edge
 * grows it, elsewhere misses (1); moves stay inside the image, a fixed aspect is kept while
 * growing. Also the sample size and output scaling of the crop result.
 */
@RunWith(RobolectricTestRunner.class)
public class HighlightViewTest {

	private HighlightView highlight(RectF crop, boolean keepAspect) {
		HighlightView hv = new HighlightView(new View(RuntimeEnvironment.getApplication()));
		Matrix m = new Matrix();
		m.setScale(2f, 2f); // image pixels to view pixels
		hv.setup(m, new Rect(0, 0, 400, 300), crop, 0, keepAspect);
		return hv;
	}

	@Test
	public void touchesMoveOrGrowOrMiss() {
		HighlightView hv = highlight(new RectF(100, 100, 200, 200), false);
		assertEquals(new Rect(200, 200, 400, 400), hv.mDrawRect);
		assertEquals(HighlightView.MOVE, hv.getHit(300, 300));
		assertEquals(HighlightView.GROW_NONE, hv.getHit(600, 600));
		assertEquals(HighlightView.GROW_LEFT_EDGE, hv.getHit(205, 300));
		assertEquals(HighlightView.GROW_RIGHT_EDGE | HighlightView.GROW_BOTTOM_EDGE, hv.getHit(398, 398));
	}

	@Test
	public void movesStayInsideTheImageAndGrowingKeepsTheAspect() {
		HighlightView hv = highlight(new RectF(100, 100, 200, 150), true);
		// 1000 view pixels right and down: stops at the image's corner
		hv.handleMotion(HighlightView.MOVE, 1000, 1000);
		assertEquals(new Rect(300, 250, 400, 300), hv.getCropRect());

		hv.handleMotion(HighlightView.MOVE, -400, -300);
		assertEquals(new Rect(100, 100, 200, 150), hv.getCropRect());
		// right edge dragged 40 view pixels = 20 image pixels each side; height follows at 2:1
		hv.handleMotion(HighlightView.GROW_RIGHT_EDGE, 40, 0);
		assertEquals(new Rect(80, 90, 220, 160), hv.getCropRect());
	}

	@Test
	public void sampleSizeAndOutputScaling() {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.outWidth = 4000;
		o.outHeight = 3000;
		assertEquals(4, Util.computeSampleSize(o, 512, 1024 * 1024));
		assertEquals(2, Util.computeSampleSize(o, 1000, -1));
		o.outWidth = 800;
		o.outHeight = 600;
		assertEquals(1, Util.computeSampleSize(o, 512, 1024 * 1024));

		Bitmap wide = Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888);
		Bitmap out = Util.transform(new Matrix(), wide, 50, 50, true, true);
		assertEquals(50, out.getWidth());
		assertEquals(50, out.getHeight());
		assertEquals(true, wide.isRecycled());

		Bitmap small = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
		Bitmap padded = Util.transform(new Matrix(), small, 50, 50, false, false);
		assertEquals(50, padded.getWidth());
		assertEquals(false, small.isRecycled());
	}
}
