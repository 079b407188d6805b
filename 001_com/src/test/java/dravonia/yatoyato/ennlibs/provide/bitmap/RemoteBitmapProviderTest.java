/*
 * Tests RemoteBitmapProvider against a JDK HttpServer on a loopback ephemeral port. The server
 * answers every path with the same 7×5 PNG and records the request count, the last path and the
 * raw query. Each test builds a provider over a BitmapCacheManager with a file cache directory and
 * requests a URL into an ImageView or a DrawingViewWork. waitFor then idles the main looper until
 * a drawable appears. Assertions cover the decoded size, identity with the memory cache, the
 * number of server hits and what the server received.
 */
package dravonia.yatoyato.ennlibs.provide.bitmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

import dravonia.yatoyato.ennlibs.cache.AndroidFileCacheDirectory;
import dravonia.yatoyato.ennlibs.cache.BitmapCacheManager;
import dravonia.yatoyato.ennlibs.cache.BitmapMemoryCache;

@RunWith(RobolectricTestRunner.class)
public class RemoteBitmapProviderTest {

	/**
	 * Stopped after every test. The port changes between tests, so each URL is built from
	 * getAddress().
	 */
	private HttpServer mServer;
	/**
	 * Counts the requests served in the current test. The second request in the first test must
	 * not reach it.
	 */
	private int mHits;
	/**
	 * Written on the server's thread and read on the test thread, and volatile makes the latest
	 * write visible there.
	 */
	private volatile String mPath;
	private String mQuery;

	@Before
	public void startServer() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// The 7×5 size is not a default, so matching dimensions show that the view got this very
		// image.
		Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		final byte[] body = png.toByteArray();
		// Port 0 lets the system pick a free port, and a backlog of 0 uses the system default.
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/", exchange -> {
			mHits++;
			mPath = exchange.getRequestURI().getPath();
			mQuery = exchange.getRequestURI().getRawQuery();
			// The content length is set to exactly the PNG's size before the body is written.
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		mServer.start();
	}

	@After
	public void stopServer() {
		// A delay of 0 stops the server at once, without waiting for open exchanges.
		mServer.stop(0);
	}

	/**
	 * Returns when a drawable appears, after 10 s, or on interrupt. It never fails by itself, so
	 * the assertions that follow report a timeout.
	 */
	private void waitFor(ImageView view) {
		long end = System.currentTimeMillis() + 10000;
		while (view.getDrawable() == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** The store's use: a remote image lands in the view and stays in the cache for the next view. */
	@Test
	public void requestedBitmapIsDrawnAndCached() {
		Context context = Robolectric.buildActivity(Activity.class).setup().get();
		RemoteBitmapProvider provider = new RemoteBitmapProvider(new BitmapCacheManager(0.5f,
				new AndroidFileCacheDirectory("Bitmap", 1024 * 1024, context)), context);
		String uri = "http://127.0.0.1:" + mServer.getAddress().getPort() + "/banner/one.png";
		// Nothing is in memory before the first request.
		assertNull(provider.getMemoryBitmap(uri));

		ImageView view = new ImageView(context);
		provider.requestBitmap(uri, view);
		waitFor(view);

		Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
		assertEquals(7, shown.getWidth());
		assertEquals(5, shown.getHeight());
		// The bitmap shown is the same instance the memory cache holds.
		assertSame(shown, provider.getMemoryBitmap(uri));

		ImageView second = new ImageView(context);
		provider.requestBitmap(uri, second);
		waitFor(second);
		assertNotNull(second.getDrawable());
		// The second view was filled from the cache, so the server saw only one request.
		assertEquals(1, mHits);
	}

	/** A space in the image's file name is sent as %20, not as a '+' that names another file. */
	@Test
	public void fileNameWithSpaceIsRequestedAsItIs() {
		Context context = Robolectric.buildActivity(Activity.class).setup().get();
		RemoteBitmapProvider provider = new RemoteBitmapProvider(new BitmapCacheManager(0.5f,
				new AndroidFileCacheDirectory("Bitmap", 1024 * 1024, context)), context);
		ImageView view = new ImageView(context);
		provider.requestBitmap("http://127.0.0.1:" + mServer.getAddress().getPort() + "/banner/one two.png", view);
		waitFor(view);
		// getPath returns the decoded path, so this holds when the space went out as %20. A '+'
		// would stay '+' and name another file.
		assertEquals("/banner/one two.png", mPath);
	}

	/** Clearing the memory cache lets go of its bitmaps. */
	@Test
	public void clearedMemoryCacheHoldsNoBitmap() {
		BitmapMemoryCache cache = new BitmapMemoryCache();
		cache.put("a", Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888));
		cache.clear();
		// After clear, the cache's map holds no entries.
		assertTrue(cache.valueMap().isEmpty());
	}

	/** Works made together (as the store's lazy loader makes them) for one image all get it, from the address with its query. */
	@Test
	public void twoViewsOfOneImageBothGetIt() {
		Context context = Robolectric.buildActivity(Activity.class).setup().get();
		RemoteBitmapProvider provider = new RemoteBitmapProvider(new BitmapCacheManager(0.5f,
				new AndroidFileCacheDirectory("Bitmap", 1024 * 1024, context)), context);
		String uri = "http://127.0.0.1:" + mServer.getAddress().getPort() + "/thumb?id=3";

		ImageView first = new ImageView(context);
		ImageView second = new ImageView(context);
		DrawingViewWork firstWork = new DrawingViewWork(first);
		DrawingViewWork secondWork = new DrawingViewWork(second);
		// Both works are requested before either image has loaded, as the lazy loader does.
		provider.requestBitmap(uri, firstWork);
		provider.requestBitmap(uri, secondWork);
		waitFor(first);
		waitFor(second);
		assertNotNull(first.getDrawable());
		assertNotNull(second.getDrawable());
		// getRawQuery is not decoded, so the server got the query exactly as it was written in the
		// address.
		assertEquals("id=3", mQuery);
	}
}
