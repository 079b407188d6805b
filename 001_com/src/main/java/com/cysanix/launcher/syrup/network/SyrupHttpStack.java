/*
 * Adapts Volley requests onto Apache HttpClient: performRequest turns a Volley Request into an
 * HttpUriRequest through createHttpRequest, copies the headers onto it, sets timeouts and runs it
 * on one client shared by every call. That client is built lazily under a lock on the stack, so
 * concurrent first calls create only one. Its thread-safe connection manager then lets several
 * Volley threads use the same client at once.
 */
package com.cysanix.launcher.syrup.network;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HttpStack;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

/**
 * Volley HttpStack built on Apache HttpClient. All calls share one scheme registry,
 * connection manager and client, created on first use.
 */
public class SyrupHttpStack implements HttpStack {

    /**
     * Stays null until the first performRequest; it is only read or assigned inside the block
     * synchronized on this.
     */
    private HttpClient mHttpClient;

    @Override
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        
        int timeoutMs = request.getTimeoutMs();
        
        HttpUriRequest httpRequest = createHttpRequest(request, additionalHeaders);
        // Request headers are applied after the additional ones, and setHeader replaces an earlier
        // value with the same name, so a header from request.getHeaders() overrides one of the
        // same name in additionalHeaders.
        addHeaders(httpRequest, additionalHeaders);
        addHeaders(httpRequest, request.getHeaders());
        
        // Runs after the headers are set and before the timeouts, so an override sees the complete
        // header set.
        onPrepareRequest(httpRequest);
        
        HttpParams httpParams = httpRequest.getParams();
        // Connecting is capped at a fixed 5000 ms, while reads wait for the request's own timeout:
        // with the factory's retry policy that is 10000 ms on every attempt.
        HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
        HttpConnectionParams.setSoTimeout(httpParams, timeoutMs);
        
        HttpClient httpClient;
        // Holding the lock while checking and building keeps two threads that arrive at once from
        // each creating a client.
        synchronized (this) {
            if (mHttpClient == null) {
                HttpParams clientParams = new BasicHttpParams();
                SchemeRegistry schemeRegistry = new SchemeRegistry();
                schemeRegistry.register(new Scheme("http", new PlainSocketFactory(), 80));
                schemeRegistry.register(new Scheme("https", createSslSocketFactory(), 443));
                
                ThreadSafeClientConnManager clientConnectionManager = new ThreadSafeClientConnManager(clientParams, schemeRegistry);
                mHttpClient = new DefaultHttpClient(clientConnectionManager, clientParams);
            }
            httpClient = mHttpClient;
        }
        // Executed outside the lock so requests on different threads don't wait for each other.
        return httpClient.execute(httpRequest);
    }
    
    // Uses the system trust store and the default host name verification.
    private SSLSocketFactory createSslSocketFactory() { 
        return SSLSocketFactory.getSocketFactory(); 
    }
    
    /**
     * Empty here; subclasses can override it to change the request just before the timeouts are
     * applied and it is sent.
     */
    protected void onPrepareRequest(HttpUriRequest request) throws IOException {
        
    }
    
    /**
     * Each key is set with setHeader, so for a given name only the value from the last map applied
     * survives.
     */
    private static void addHeaders(HttpUriRequest httpRequest, Map<String, String> headers) {
        for (String key : headers.keySet()) {
            httpRequest.setHeader(key, headers.get(key));
        }
    }

    @SuppressWarnings("deprecation")
    static HttpUriRequest createHttpRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws AuthFailureError {
        HttpUriRequest httpRequest;
        switch (request.getMethod()) {
            // With the old combined method, a non-null post body makes it a POST with the
            // post-body content type, and a null body makes it a plain GET.
            case Request.Method.DEPRECATED_GET_OR_POST:
                // Ensure backwards compatibility. Volley assumes a request with
                // a null body is a GET.
                byte[] postBody = request.getPostBody();
                if (postBody != null) {
                    httpRequest = new HttpPost(request.getUrl());
                    httpRequest.addHeader(HTTP.CONTENT_TYPE, request.getPostBodyContentType());
                    HttpEntity entity;
                    entity = new ByteArrayEntity(postBody);
                    ((HttpPost) httpRequest).setEntity(entity);
                } else {
                    httpRequest = new HttpGet(request.getUrl());
                }
                break;
            case Request.Method.GET:
                httpRequest = new HttpGet(request.getUrl());
                break;
            case Request.Method.DELETE:
                httpRequest = new HttpDelete(request.getUrl());
                break;
            case Request.Method.POST:
                httpRequest = new HttpPost(request.getUrl());
                httpRequest.addHeader(HTTP.CONTENT_TYPE, request.getBodyContentType());
                // addEmptyBody adds nothing, so the entity comes only from setBody; a null body
                // leaves a POST with a Content-Type header but no entity.
                addEmptyBody((HttpPost) httpRequest, request);
                setBody((HttpPost) httpRequest, request);
                break;
            case Request.Method.PUT:
                httpRequest = new HttpPut(request.getUrl());
                httpRequest.addHeader(HTTP.CONTENT_TYPE, request.getBodyContentType());
                addEmptyBody((HttpPut) httpRequest, request);
                setBody((HttpPut) httpRequest, request);
                break;
            // Any other method code fails here before anything is sent.
            default:
                throw new IllegalStateException("Unknown request method.");
        }
        return httpRequest;
    }

    private static void setBody(HttpEntityEnclosingRequestBase httpRequest, Request<?> request)
            throws AuthFailureError {
        HttpEntity entity;
        byte[] body = request.getBody();
        // A null body leaves the entity unset rather than attaching an empty one.
        if (body != null) {
            entity = new ByteArrayEntity(body);
            httpRequest.setEntity(entity);
        }
    }

    private static void addEmptyBody(HttpEntityEnclosingRequestBase httpRequest, Request<?> request)
            throws AuthFailureError {
    }
    
    
}
