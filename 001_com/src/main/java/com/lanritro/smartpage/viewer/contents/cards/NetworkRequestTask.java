/*
 * Sends one HTTP POST with form-encoded parameters off the main thread and reports the result
 * through callbacks. execute(url) runs doInBackground(), which calls doRequest() and then
 * postForm(). postForm() writes the parameters given to the constructor and reads the whole body
 * as a string. onPostExecute() then runs on the main thread. It passes a non-null body to the
 * response listener, or calls the error listener with an empty message when the request produced
 * null. As with any AsyncTask, an instance can be executed only once.
 */
package com.lanritro.smartpage.viewer.contents.cards;

import android.os.AsyncTask;
import android.util.Log;
import android.util.Pair;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Base class for Android Network Request
 */

public class NetworkRequestTask extends AsyncTask<String, Void, Object> {

    /**
     * Runs on the background thread, and its return value is what onPostExecute() receives.
     */
    @Override
    protected Object doInBackground(String... urls) {
        return doRequest(urls);
    }

    NetworkListeners.ResponseListener<Object> responseListener;
    NetworkListeners.ErrorListener errorListener;
    /**
     * The constructor replaces this initial list. A null list there makes encodeParams() throw
     * NullPointerException, which doRequest() catches, so the error listener fires.
     */
    List<Pair<String, String>> params = new ArrayList<>();

    public NetworkRequestTask(NetworkListeners.ResponseListener<Object> listener, NetworkListeners.ErrorListener errorListener, List<Pair<String, String>> params) {
        responseListener = listener;
        this.errorListener = errorListener;
        this.params = params;
    }

    /**
     * Returns the body, or null when the request fails or postForm() throws something it does not catch itself. Such
     * exceptions are logged here and not rethrown.
     */
    protected Object doRequest(String... url) {
        // Only url[0] is used and any further URLs are ignored. A call with no URL throws
        // ArrayIndexOutOfBoundsException, which the generic catch below handles, so the result is
        // null.
        Object obj = null;
        String jsonString = null;
        try {
            jsonString = postForm(url[0]);
            obj = jsonString;
        } catch (NullPointerException ne) {
            Log.d("NetworkRequest", "NullPointerException");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return obj;
    }

    @Override
    protected void onPostExecute(Object response) {
        super.onPostExecute(response);
        // An empty body is "" rather than null, so it still reaches onResponse().
        if (response != null) {
            responseListener.onResponse(response);
        } else {
            errorListener.onErrorResponse("");
        }
    }

    /**
     * Returns the body with "\n" after every line, so lines "a" and "b" give "a\nb\n". It returns
     * null when URL parsing, setting the method or any I/O fails. getInputStream() throws
     * IOException on an HTTP error status, so such responses also come back as null. The finally
     * block disconnects the connection once it has been opened.
     */
    private String postForm(String location) throws Exception {
        String result = "";
        HttpURLConnection httpConn = null;
        try {
            URL url = new URL(location);
            httpConn = (HttpURLConnection) url.openConnection();

            //Request Method 지정
            httpConn.setRequestMethod("POST");
            // Output must be enabled before getOutputStream(), and the body is written before the
            // response is read.
            httpConn.setDoOutput(true);
            httpConn.setDoInput(true);
            httpConn.setUseCaches(false);

            //파라미터 Write
            OutputStream os = httpConn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(encodeParams(params));

            writer.flush();
            writer.close();
            os.close();

            //응답 데이터 받기
            InputStream is = httpConn.getInputStream();
            InputStreamReader isr = new InputStreamReader(is, "UTF-8");
            String s;
            StringBuilder sb = new StringBuilder();
            BufferedReader br = new BufferedReader(isr);
            while ((s = br.readLine()) != null) {
                sb.append(s + "\n");
            }
            br.close();
            isr.close();
            is.close();
            result = sb.toString();
        } catch (MalformedURLException | ProtocolException e) {
            e.printStackTrace();
            result = null;
        } catch (IOException e) {
            e.printStackTrace();
            result = null;
        } finally {
            if (httpConn != null) {
                httpConn.disconnect();
            }
        }
        return result;
    }

    /**
     * Joins pairs as key=value separated by "&", URL-encoding both sides as UTF-8. For example,
     * ("q","a b") and ("n","1") give "q=a+b&n=1", and an empty list gives "". A null key or value
     * throws NullPointerException.
     */
    private String encodeParams(List<Pair<String, String>> params) throws UnsupportedEncodingException {
        boolean first = true;
        StringBuilder encodedParams = new StringBuilder();
        for (Pair<String, String> param : params) {
            if (first) {
                first = false;
            } else {
                encodedParams.append("&");
            }
            encodedParams.append(URLEncoder.encode(param.first, "UTF-8"));
            encodedParams.append("=");
            encodedParams.append(URLEncoder.encode(param.second, "UTF-8"));
        }
        return encodedParams.toString();
    }
}
