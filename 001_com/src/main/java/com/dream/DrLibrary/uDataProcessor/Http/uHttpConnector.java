package com.dream.DrLibrary.uDataProcessor.Http;

import com.dream.DrLibrary.uDataProcessor.uCombine;
import com.dream.DrLibrary.uDataProcessor.uConnectThread;
import com.dream.DrLibrary.uDataProcessor.uParser.uParser;
import com.dream.DrLibrary.uDataSet.uQuery;
import com.dream.DrLibrary.uDataSet.uRequestParam;
import com.dream.DrLibrary.uDataSet.uRequestParamHttp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends queued HTTP queries on a pool of threads. Each query is written by its request's combine,
 * its answer read by its parser and stored by the combine; the query's handler hears the outcome.
 * A query may be given its own connect thread (an upload, say) with SetConnectThread.
 */
public class uHttpConnector {
	private final ArrayList<uQuery> queries = new ArrayList<uQuery>();
	private ArrayList<uConnectThread> connectThreads = new ArrayList<uConnectThread>();
	private ExecutorService executor;
	private final int threadPoolSize;

	public uHttpConnector(int threadPoolSize) {
		this.threadPoolSize = Math.max(1, threadPoolSize);
	}

	public synchronized void AddQuery(uQuery query) {
		queries.add(query);
	}

	public synchronized void SetConnectThread(ArrayList<uConnectThread> threads) {
		connectThreads = threads == null ? new ArrayList<uConnectThread>() : threads;
	}

	public synchronized void ResetQuery() {
		queries.clear();
		connectThreads = new ArrayList<uConnectThread>();
	}

	/** Starts every queued query; the given connect threads take the first ones, in order. */
	public synchronized void Connect() {
		if (executor == null) executor = Executors.newFixedThreadPool(threadPoolSize);
		for (int i = 0; i < queries.size(); i++) {
			uConnectThread thread = i < connectThreads.size() ? connectThreads.get(i) : CreateConnectThread();
			thread.SetQuery(queries.get(i));
			executor.execute(thread);
		}
		queries.clear();
		connectThreads = new ArrayList<uConnectThread>();
	}

	public synchronized void Disconnect() {
		if (executor != null) {
			executor.shutdownNow();
			executor = null;
		}
		queries.clear();
	}

	/** The thread that runs a plain query. */
	protected uConnectThread CreateConnectThread() {
		return new uHttpConnectThread();
	}

	/** A text request: GET with the query string or POST with the body; the answer is parsed. */
	public static class uHttpConnectThread extends uConnectThread {
		@Override
		protected int Process(uQuery query) {
			uRequestParam request = query.GetRequestParam();
			if (!(request instanceof uRequestParamHttp)) return CONNECT_FAIL;
			uRequestParamHttp param = (uRequestParamHttp) request;
			uCombine combine = param.GetCombine();
			HttpURLConnection conn = null;
			try {
				String data = combine == null ? null : combine.MakeUpRequestQuery(param);
				String url = param.GetURL();
				boolean post = param.GetHttpMethodType() == 1;
				if (!post && data != null && data.length() > 0) url += (url.contains("?") ? "&" : "?") + data;
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(param.GetConnectTimeout());
				conn.setReadTimeout(param.GetConnectTimeout());
				conn.setRequestMethod(post ? "POST" : "GET");
				if (combine != null) combine.SetHttpProperties(conn, param.GetHttpProperties());
				if (post) {
					conn.setDoOutput(true);
					if (conn.getRequestProperty("Content-Type") == null) {
						conn.setRequestProperty("Content-Type", param.GetTextType() == 0 ? "application/json; charset=utf-8" : "text/xml; charset=utf-8");
					}
					OutputStream out = conn.getOutputStream();
					if (data != null) out.write(data.getBytes("UTF-8"));
					out.close();
				}
				return Answer(query, conn);
			} catch (SocketTimeoutException e) {
				return CONNECT_TIMEOUT;
			} catch (UnknownHostException e) {
				return CONNECT_HOST_ERROR;
			} catch (IOException e) {
				return CONNECT_FAIL;
			} finally {
				if (conn != null) conn.disconnect();
			}
		}

		/** Reads and stores the answer of an open connection. */
		protected int Answer(uQuery query, HttpURLConnection conn) throws IOException {
			int status = conn.getResponseCode();
			InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
			if (in == null) return CONNECT_FAIL;
			try {
				uParser parser = query.GetParser();
				Object parsed = parser == null ? null : parser.Parse(in);
				uCombine combine = query.GetRequestParam().GetCombine();
				if (combine != null) combine.MakeUpResponseData(query, parsed);
				if (query.GetResponseParam() != null) query.GetResponseParam().SetResponseCode(status);
				return PARSER_DOWNLOAD_END;
			} catch (IOException e) {
				throw e;
			} catch (Exception e) {
				return PARSER_DOWNLOAD_ERROR;
			} finally {
				in.close();
			}
		}
	}
}
