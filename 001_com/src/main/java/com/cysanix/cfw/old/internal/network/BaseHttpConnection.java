package com.cysanix.cfw.old.internal.network;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

import android.util.Base64;

/**
 * One HTTP exchange (GET or POST) through Apache HttpClient: headers, entity, timeouts, then
 * execute() and the response code and body.
 */
public class BaseHttpConnection {
	private HttpRequestBase mRequest;
	private CloseableHttpClient mClient;
	private HttpResponse mResponse;
	private int mConnTimeout = 10000;
	private int mSockTimeout = 20000;

	private BaseHttpConnection(HttpRequestBase request) {
		mRequest = request;
	}

	public static BaseHttpConnection newInstance(String method, String url) {
		return new BaseHttpConnection("GET".equals(method) ? new HttpGet(url) : new HttpPost(url));
	}

	public void setTimeoutTime(int connTimeout, int sockTimeout) {
		mConnTimeout = connTimeout;
		mSockTimeout = sockTimeout;
	}

	public void acceptGZipResponse() {
		mRequest.addHeader("Accept-Encoding", "gzip");
	}

	public void addHeader(String key, String value) {
		mRequest.addHeader(key, value);
	}

	public void setUserAuthorization(String id, String password) {
		String token = Base64.encodeToString((id + ":" + password).getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
		mRequest.setHeader("Authorization", "Basic " + token);
	}

	public HttpRequestBase getRequest() {
		return mRequest;
	}

	public void setEntity(HttpEntity entity) {
		if (mRequest instanceof HttpEntityEnclosingRequest) {
			((HttpEntityEnclosingRequest) mRequest).setEntity(entity);
		}
	}

	public void execute() throws IOException {
		mRequest.setConfig(RequestConfig.custom().setConnectTimeout(mConnTimeout).setSocketTimeout(mSockTimeout).build());
		if (mClient == null) {
			mClient = HttpClients.createDefault();
		}
		mResponse = mClient.execute(mRequest);
	}

	public int getResponseCode() {
		return mResponse == null ? -1 : mResponse.getStatusLine().getStatusCode();
	}

	public InputStream getInputStream() throws IOException {
		return mResponse == null || mResponse.getEntity() == null ? null : mResponse.getEntity().getContent();
	}

	public void disconnect() throws IOException {
		mRequest.abort();
		if (mClient != null) mClient.close();
	}
}
