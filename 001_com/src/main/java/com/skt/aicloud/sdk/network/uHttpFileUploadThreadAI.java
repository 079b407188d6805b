/*
 * Sends a file query as a two-part multipart POST. The first part is JSON built from the request
 * element by uJsonMakeConversion, the second is the file, and a final boundary closes the body,
 * after which Answer reads the response as for any query. Queries whose parameter is not a file
 * parameter go to the base thread's Process unchanged. Network failures map to the connector's
 * timeout, unknown-host and generic failure codes, and the connection is disconnected on every
 * path.
 */
package com.skt.aicloud.sdk.network;

import com.dream.DrLibrary.uDataProcessor.Http.uHttpConnector;
import com.dream.DrLibrary.uDataSet.uQuery;
import com.dream.DrLibrary.uDataSet.uRequestParamHttpFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

/**
 * Uploads a query's file (its bytes, or the file at its path) as multipart/form-data with the
 * request element as a JSON part, then reads the answer like any query.
 */
public class uHttpFileUploadThreadAI extends uHttpConnector.uHttpConnectThread {
	/**
	 * One boundary per class load, built from the nanosecond clock at load time and shared by
	 * every upload; the Content-Type header and each part delimiter must use this same value.
	 */
	private static final String BOUNDARY = "----aicloud" + Long.toHexString(System.nanoTime());

	@Override
	protected int Process(uQuery query) {
		if (!(query.GetRequestParam() instanceof uRequestParamHttpFile)) return super.Process(query);
		uRequestParamHttpFile param = (uRequestParamHttpFile) query.GetRequestParam();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(param.GetURL()).openConnection();
			conn.setConnectTimeout(param.GetConnectTimeout());
			// The connect timeout is also used as the read timeout.
			conn.setReadTimeout(param.GetConnectTimeout());
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			if (param.GetCombine() != null) param.GetCombine().SetHttpProperties(conn, param.GetHttpProperties());
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			OutputStream out = conn.getOutputStream();
			String json = new uJsonMakeConversion().MakePostParam(param);
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"json\"\r\nContent-Type: application/json\r\n\r\n"
					+ json + "\r\n").getBytes("UTF-8"));
			// The filename is the last segment of the path, or "file" when only in-memory bytes
			// are given.
			String name = param.GetFilePath() == null ? "file" : new File(param.GetFilePath()).getName();
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + name
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			// In-memory bytes win over the path; when there are neither, the file part is sent
			// with empty content.
			if (param.GetFileData() != null) {
				out.write(param.GetFileData());
			} else if (param.GetFilePath() != null) {
				InputStream in = new FileInputStream(param.GetFilePath());
				try {
					byte[] buf = new byte[4096];
					int n;
					while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
				} finally {
					in.close();
				}
			}
			// The leading CRLF ends the file content, and the two trailing dashes mark the end of
			// the whole multipart body.
			out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			out.close();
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
}
