/*
 * Tests of AsyncHttpRequest.post against a local HttpServer on a free port. The server's /api
 * handler records each request's method and query string. It answers with a small JSON body when
 * lang is "ko" and with plain text otherwise. The post helper sends a request with a Handler that
 * keeps either the parsed model or the error, pumping the main looper until one arrives or ten
 * seconds pass. One test checks the parsed model, the other that a non-JSON answer reports a
 * failure.
 */
package com.renvenix.cms.server.network.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.renvenix.cms.server.network.handler.HttpRespParseHandler;
import com.renvenix.cms.server.network.model.HttpResponseData;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AsyncHttpRequestTest {

	private HttpServer mServer;
	private String mMethod;
	private String mQuery;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, read back later through getAddress. A backlog
		// of 0 means the system default.
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/api", exchange -> {
			mMethod = exchange.getRequestMethod();
			mQuery = exchange.getRequestURI().getQuery();
			// Pulls the lang value out of the query: "lang=ko&marketType=G" gives "ko". With no
			// lang parameter the whole query comes back unchanged, which is not "ko", so the
			// answer is "not json".
			String lang = mQuery.replaceAll(".*lang=([a-z]+).*", "$1");
			byte[] body = (lang.equals("ko") ? "{\"resultCode\":1,\"categoryList\":[]}" : "not json")
					.getBytes(StandardCharsets.UTF_8);
			// The fixed length must equal the byte count written below.
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		mServer.start();
	}

	@After
	public void stopServer() {
		mServer.stop(0);
	}

	/**
	 * Keeps whichever callback arrives: data on success, error on failure.
	 */
	private static class Handler extends HttpRespParseHandler {
		HttpResponseData data;
		Exception error;

		Handler() {
			// HttpResponseData is the type the JSON answer is parsed into.
			super(HttpResponseData.class);
		}

		@Override
		public void onSuccess(HttpResponseData respData) {
			data = respData;
		}

		@Override
		public void onFailure(Exception e) {
			error = e;
		}
	}

	private Handler post(String query) throws InterruptedException {
		Handler handler = new Handler();
		String url = "http://127.0.0.1:" + mServer.getAddress().getPort() + "/api/category/getCategoryList?" + query;
		AsyncHttpRequest.post(url, handler);
		// The loop ends on a result, an error, or after 10 s. On a timeout both fields stay null.
		long end = System.currentTimeMillis() + 10000;
		while (handler.data == null && handler.error == null && System.currentTimeMillis() < end) {
			// Idling the main looper runs callbacks posted to it, and the sleep gives the request
			// thread time to make progress.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
		return handler;
	}

	/** The store's category request: a POST to the CMS server whose JSON answer becomes the model. */
	@Test
	public void postParsesTheAnswerIntoTheModel() throws Exception {
		Handler handler = post("lang=ko&marketType=G");
		assertNull(handler.error);
		// resultCode 1 comes from the server's JSON.
		assertEquals(1, handler.data.getResultCode());
		assertEquals("POST", mMethod);
		// The query string reaches the server unchanged, even though the request is a POST.
		assertEquals("lang=ko&marketType=G", mQuery);
	}

	@Test
	public void answerThatIsNoJsonIsAFailure() throws Exception {
		// A lang other than "ko" makes the server answer "not json".
		Handler handler = post("lang=xx");
		assertNull(handler.data);
		assertNotNull(handler.error);
	}
}
