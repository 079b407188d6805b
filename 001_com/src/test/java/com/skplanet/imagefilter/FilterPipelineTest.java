/*
 * Runs an 80 by 60 bitmap through SourcePicture into a SepiaFilter set up on a 40 by 30
 * FilterBuffer. The filter's output is collected through its ready listener into a blocking queue.
 * The test checks that exactly one bitmap arrives, at the buffer's size, even though the filter
 * was added as a target twice.
 */
package com.skplanet.imagefilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;

import com.skplanet.imagefilter.filters.SepiaFilter;
import com.skplanet.imagefilter.filters.core.FilterUnit;
import com.skplanet.imagefilter.pipeline.core.FilterTarget;
import com.skplanet.imagefilter.pipeline.core.SourcePicture;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FilterPipelineTest {

	/** The wallpaper crop's filter step: the picture goes through the filter and comes back at the buffer's size. */
	@Test
	public void pictureComesBackFromTheFilterAtTheBufferSize() throws Exception {
		// The buffer's 40 by 30 size, not the picture's 80 by 60, sets the size of the output.
		FilterBuffer buffer = new FilterBuffer(40, 30);
		FilterUnit unit = new SepiaFilter(buffer);
		unit.setStepValue(0.6f);
		// Capacity 2 leaves room for a second delivery, which the last check would detect.
		final BlockingQueue<Bitmap> ready = new ArrayBlockingQueue<Bitmap>(2);
		unit.setOnBitmapReadyListener(new FilterTarget.OnBitmapReadyListener() {
			@Override
			public void onBitmapReady(Bitmap bitmap) {
				ready.add(bitmap);
			}
		});
		SourcePicture picture = new SourcePicture(buffer, Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888));
		picture.addTarget(unit);
		// The same unit is added a second time, yet the check below still expects a single bitmap.
		picture.addTarget(unit);
		// Output arrives asynchronously through the listener, so the test waits on the queue.
		picture.processImage();

		// Waits up to 10 s for the first bitmap.
		Bitmap out = ready.poll(10, TimeUnit.SECONDS);
		assertNotNull(out);
		assertEquals(40, out.getWidth());
		assertEquals(30, out.getHeight());
		// No second bitmap within 200 ms.
		assertEquals(null, ready.poll(200, TimeUnit.MILLISECONDS));
	}
}
