/*
 * Performs one cloud document action in the background, picked by args[0]: upload a file and
 * attach it to a fixed tag, download the documents under that tag, delete them all, or delete
 * those whose name equals args[1]. doInBackground passes the arguments to doWork, which runs
 * runAction and, when a token error arrives as OneTCloudException, asks once for a reissued token
 * and reruns the action on the same instance. Every request builds its own HTTP client against
 * serverUrl() and carries the app key and both tokens as headers, and the listing replies are
 * parsed as XML. Errors are kept in lastError and handed to the callback from onPostExecute.
 */
package com.cysanix.launcher.tcloud;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;

import com.cysanix.launcher.util.FileNameUtil;
import com.cysanix.launcher.util.LauncherLog;
import com.cysanix.openplatform.android.sdk.oauth.PlanetXOAuthException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParserException;

/**
 * args[0] must be one of the ACTION_ constants; upload, download and delete also read a path or
 * name from args[1]. The result map is always null, so callers learn the outcome only from the
 * error passed to the callback.
 */
public class OneTCloudAPITask extends AsyncTask<String, Object, HashMap<String, String>> {
	/**
	 * Matched with equals in runAction; any other string matches no branch, so the task finishes
	 * with no work and no error.
	 */
	public static final String ACTION_UPLOAD_FILE = "ACTION_UPLOAD_FILE";
	public static final String ACTION_DOWNLOAD_FILE = "ACTION_DOWNLOAD_FILE";
	public static final String ACTION_CLEAR_FILES = "ACTION_CLEAR_FILES";
	public static final String ACTION_DELETE_FILE = "ACTION_DELETE_FILE";
	
    /**
     * Sent as the version query parameter on every request URL.
     */
    public static final String API_VERSION = "1";
    /**
     * Tags are looked up by this exact name, and the first tag in the list with it is used.
     */
    public static final String TCLOUD_TAG_LAUNCHERPLANET = "LauncherPlanet";
    
	public static final String SERVER_URL = "https://apis.skplanetx.com/tcloud";
	public static final String HOST_NAME = "apis.skplanetx.com";

	/** The setting tcloud.server.url points the calls at another server (the replacement on 127.0.0.1). */
	static String serverUrl() {
		return System.getProperty("tcloud.server.url", SERVER_URL);
	}
	/**
	 * Header names sent with every request; headerValueForLog masks the two token headers by these
	 * names, ignoring case.
	 */
	public static final String HEADER_APP_KEY = "appKey";
	public static final String HEADER_ACCESS_TOKEN = "access_token";
	public static final String HEADER_REFRESH_TOKEN = "refresh_token";

    /**
     * Gates the header dumps after each request and, in fetchToken, the dump of every parsed reply
     * entry.
     */
    public static final boolean DEBUG = true;

    /**
     * May be null, in which case notifyFinished reports nothing.
     */
    private TCloudTask.TaskCallback callback;
    private Context context;
    /**
     * Null after a run means success; each failing path stores exactly one exception.
     */
    private Exception lastError;
    /** Id of a document this task has already uploaded, so a rerun does not upload it again. */
    private String uploadedIdBeforeRetry;

    /**
     * context is used only to open skpop.properties from the app's assets in runAction.
     */
    public OneTCloudAPITask(Context context, TCloudTask.TaskCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected HashMap<String, String> doInBackground(String... args) {
        return doWork(args);
    }

    @Override
    protected void onPostExecute(HashMap<String, String> result) {
        notifyFinished(result);
    }

    /**
     * Only OneTCloudException triggers the token reissue and a single rerun; any other exception
     * is stored at once. If the rerun also fails, the first exception is kept in lastError and the
     * second is only logged. Every path returns null.
     */
    protected HashMap<String, String> doWork(String... args) {
    	try {
            runAction(args);
    	} catch (OneTCloudException e1) {
    		LauncherLog.warn("OneTCloudAPITask", "Failed do work for TCloud", e1);
    		boolean resultReissue;
    		try {
                // A failure of the reissue call counts the same as a false result.
                resultReissue = com.cysanix.openplatform.android.sdk.oauth.d.reissueAccessToken();
			} catch (PlanetXOAuthException | IOException e2) {
				LauncherLog.warn("OneTCloudAPITask", "Failed reissueAccessToken", e2);
				resultReissue = false;
			}
    		if (resultReissue) {
                try {
                    // uploadedIdBeforeRetry survives from the first run, so an upload that already
                    // succeeded is not sent again and only the tag steps repeat.
                    runAction(args);
				} catch (Exception e2) {
					lastError = e1;
					LauncherLog.warn("OneTCloudAPITask", "Failed do work again after reissue access token", e2);
				}
    		} else {
    			lastError = e1;
    			LauncherLog.warn("OneTCloudAPITask", "Failed do work again after reissue access token", e1);
    		}
        } catch (Exception e1) {
        	lastError = e1;
        	LauncherLog.warn("OneTCloudAPITask", "Failed do work", e1);
		}
        return null;
    }

    /**
     * Each branch repeats the same setup: load skpop.properties from assets, read skpop.appId
     * (getProperty gives null when the key is absent), take both tokens from static fields, and
     * stop before any network call if the access token is null or empty. The branches then differ
     * only in what they do with the tag found by name.
     */
    private void runAction(String... args) throws Exception {
        String action = args[0];
        if(action.equals(ACTION_UPLOAD_FILE)) {
            String srcFile = args[1];
            Properties pr = new Properties();
            AssetManager assetManager = context.getResources().getAssets();
	        InputStream inputStream = null;	        
	        // A missing asset throws IOException here, before the try, so there is no stream to
	        // close.
	        inputStream = assetManager.open("skpop.properties");
	        try {
	        	pr.load(inputStream);
	        } finally {
	        	inputStream.close();
	        }
	        String appId = pr.getProperty("skpop.appId");
	        
	        String accessToken = com.cysanix.openplatform.android.sdk.oauth.a.accessToken;
	        String refreshToken = com.cysanix.openplatform.android.sdk.oauth.a.refreshToken;
	        
	        if (accessToken == null ||accessToken.equals("")) {
	        	throw new Exception("Token is not valid.");
	        }
	        String tagName = TCLOUD_TAG_LAUNCHERPLANET;
	        
	        // A non-null cached id means an earlier run of this instance already uploaded the
	        // file, so the token fetch and the upload are skipped.
	        String uploadedId = uploadedIdBeforeRetry;
	        if (uploadedId == null) {
	        	// the token returned by the server is used as the upload URL
	        	String url = fetchToken(appId, accessToken, refreshToken);
	        	// uploadFile returns null for any status other than 200 or 201, which ends the
	        	// action with an error.
	        	uploadedId = uploadFile(appId, accessToken, refreshToken, url, srcFile);
	        	if (uploadedId == null) {
	        		throw new Exception("Failed to upload file.");
	        	}
	        	// The id is cached only after a successful upload, so a rerun after a tag failure
	        	// attaches this same document.
	        	uploadedIdBeforeRetry = uploadedId;
	        }
	        
	        // The first tag whose name equals tagName supplies the tagId; entries with no name are
	        // skipped.
	        XmlResponseParser.TagListResult tagListResult = fetchTagList(appId, accessToken, refreshToken);
	        String tagId = null;
			List<HashMap<String, String>> tags = tagListResult.tags;
			for (HashMap<String, String> tagInfo : tags) {
				String name = tagInfo.get("name");
				if (name != null && name.equals(tagName)) {
					tagId = tagInfo.get("tagId");
					break;
				}
			}
			// createTag does not report success, so the second lookup is the real check; if the
			// tag is still not listed, the action fails below.
			if (tagId == null) {
				createTag(appId, accessToken, refreshToken, tagName);
				tagListResult = fetchTagList(appId, accessToken, refreshToken);
				tags = tagListResult.tags;
				for (HashMap<String, String> tagInfo : tags) {
					String name = tagInfo.get("name");
					if (name != null && name.equals(tagName)) {
						tagId = tagInfo.get("tagId");						
						break;
					}
				}
			}
			if (tagId == null) {
				throw new Exception("Tag is not available.");
			}
			// The plain Exception thrown here goes to doWork's generic handler, which records it
			// without a rerun.
			if (!addDocumentsToTag(appId, accessToken, refreshToken, tagId, uploadedId)) {
				throw new Exception("Failed to add document to tag.");
			}
        } else if(action.equals(ACTION_DOWNLOAD_FILE)) {
        	// Destination path handed to the download helper for each document.
        	String dstFile = args[1];
            
        	Properties pr = new Properties();
            AssetManager assetManager = context.getResources().getAssets();
	        InputStream inputStream = null;	        
	        inputStream = assetManager.open("skpop.properties");
	        try {
	        	pr.load(inputStream);
	        } finally {
	        	inputStream.close();
	        }
	        String appId = pr.getProperty("skpop.appId");
	        
	        String accessToken = com.cysanix.openplatform.android.sdk.oauth.a.accessToken;
	        String refreshToken = com.cysanix.openplatform.android.sdk.oauth.a.refreshToken;
	        
	        if (accessToken == null || accessToken.equals("")) {
	        	throw new Exception("Token is not valid.");
	        }
	        String tagName = TCLOUD_TAG_LAUNCHERPLANET;
	        
			String tagId = null;
			
			XmlResponseParser.TagListResult tagListResult = fetchTagList(appId, accessToken, refreshToken);			
			List<HashMap<String, String>> tags = tagListResult.tags;
			for (HashMap<String, String> tagInfo : tags) {
				String name = tagInfo.get("name");
				if (name != null && name.equals(tagName)) {
					tagId = tagInfo.get("tagId");
					break;
				}
			}
			
			// If no tag has that name, there is nothing to download, and the task still ends
			// without an error.
			if (tagId != null) {				
				// Only the first page of the tag's documents is requested; see fetchTagDocuments.
				tagListResult = fetchTagDocuments(appId, accessToken, refreshToken, tagId);
								
				tags = tagListResult.tags;
				for (HashMap<String, String> tagInfo : tags) {
					String downloadUrl = tagInfo.get("downloadUrl");
					
					// Every document in the page is passed the same dstFile path, in the order the
					// reply lists them.
					TCloudUtils.downloadFileHelper(downloadUrl, dstFile);
				}
			}
        } else if ((action.equals(ACTION_CLEAR_FILES))) {
        	// This action reads no args[1].
        	Properties pr = new Properties();
            AssetManager assetManager = context.getResources().getAssets();
	        InputStream inputStream = null;	        
	        inputStream = assetManager.open("skpop.properties");
	        try {
	        	pr.load(inputStream);
	        } finally {
	        	inputStream.close();
	        }
	        String appId = pr.getProperty("skpop.appId");
	        
	        String accessToken = com.cysanix.openplatform.android.sdk.oauth.a.accessToken;
	        String refreshToken = com.cysanix.openplatform.android.sdk.oauth.a.refreshToken;
	        
	        if (accessToken == null || accessToken.equals("")) {
	        	throw new Exception("Token is not valid.");
	        }
	        String tagName = TCLOUD_TAG_LAUNCHERPLANET;
	        
			String tagId = null;
			
			XmlResponseParser.TagListResult tagListResult = fetchTagList(appId, accessToken, refreshToken);			
			List<HashMap<String, String>> tags = tagListResult.tags;
			for (HashMap<String, String> tagInfo : tags) {
				String name = tagInfo.get("name");
				if (name != null && name.equals(tagName)) {
					tagId = tagInfo.get("tagId");
					break;
				}
			}
			
			if (tagId != null) {				
				tagListResult = fetchTagDocuments(appId, accessToken, refreshToken, tagId);
                tags = tagListResult.tags;

                // documents whose name is not a timestamp are legacy ones
                ArrayList<HashMap<String, String>> legacyCache = new ArrayList<HashMap<String, String>>();
                // A name counts as numeric when Long.parseLong accepts it after
                // FileNameUtil.removeExtension; for example, if the stripped names were 12345 and
                // notes, only the notes entry would be collected.
                for (HashMap<String, String> tagInfo : tags) {
                    String name = tagInfo.get("name");
                    try {
                        Long.parseLong(FileNameUtil.removeExtension(name));
                    } catch (NumberFormatException e) {
                        LauncherLog.warn("OneTCloudAPITask", "Failed to parse long to file", e);
                        legacyCache.add(tagInfo);
                    }

                }
                // Deleting through a separate list avoids changing tags while iterating over it,
                // which would throw ConcurrentModificationException; tags.remove finds each entry
                // by map equality.
                for (HashMap tagInfo : legacyCache) {
                    deleteDocument(appId,
                            accessToken,
                            refreshToken,
                            (String)tagInfo.get("objectId"));
                    tags.remove(tagInfo);
                }
                // Cleared so that the same list can hold the sorted copy below.
                legacyCache.clear();

                // newest first
                Collections.sort(tags, new Comparator<HashMap<String, String>>() {
                    @Override
                    public int compare(HashMap<String, String> left, HashMap<String, String> right) {
                        int result = 0;

                        String lhsName = left.get("name");
                        Long lhsTimestamp = Long.MIN_VALUE;
                        try {
                            lhsTimestamp = Long.parseLong(FileNameUtil.removeExtension(lhsName));
                        } catch (NumberFormatException e) {
                        }
                        Date leftModified = new Date(lhsTimestamp);

                        String rhsName = right.get("name");
                        Long rhsTimestamp = Long.MIN_VALUE;
                        try {
                            rhsTimestamp = Long.parseLong(FileNameUtil.removeExtension(rhsName));
                        } catch (NumberFormatException e) {
                        }
                        Date rightModified = new Date(rhsTimestamp);

                        if (leftModified.after(rightModified)) {
                            result = -1;
                        } else if (leftModified.before(rightModified)){
                            result = 1;
                        }
                        return result;
                    }


                });


                // Copies the sorted tags into legacyCache one by one, keeping the newest-first
                // order.
                for(int i = 0; i < tags.size(); i++) {
                    legacyCache.add(tags.get(i));
                }



                // Each copied entry is deleted on the server in that order; a delete the server
                // rejects does not stop the loop, because deleteDocument does not check the
                // status, but an exception does.
                for (HashMap<String, String> tagInfo : legacyCache) {
                    String objectId = tagInfo.get("objectId");

                    deleteDocument(appId,
                            accessToken,
                            refreshToken,
                            objectId);
                }

			}
        } else if ((action.equals(ACTION_DELETE_FILE))) {
        	// Compared for exact equality with each document name in the tag's first page.
        	String srcFile = args[1];
            
        	Properties pr = new Properties();
            AssetManager assetManager = context.getResources().getAssets();
	        InputStream inputStream = null;	        
	        inputStream = assetManager.open("skpop.properties");
	        try {
	        	pr.load(inputStream);
	        } finally {
	        	inputStream.close();
	        }
	        String appId = pr.getProperty("skpop.appId");
	        
	        String accessToken = com.cysanix.openplatform.android.sdk.oauth.a.accessToken;
	        String refreshToken = com.cysanix.openplatform.android.sdk.oauth.a.refreshToken;
	        
	        if (accessToken == null || accessToken.equals("")) {
	        	throw new Exception("Token is not valid.");
	        }
	        String tagName = TCLOUD_TAG_LAUNCHERPLANET;
	        
			String tagId = null;
			
			XmlResponseParser.TagListResult tagListResult = fetchTagList(appId, accessToken, refreshToken);			
			List<HashMap<String, String>> tags = tagListResult.tags;
			for (HashMap<String, String> tagInfo : tags) {
				String name = tagInfo.get("name");
				if (name != null && name.equals(tagName)) {
					tagId = tagInfo.get("tagId");
					break;
				}
			}
			
			if (tagId != null) {				
				tagListResult = fetchTagDocuments(appId, accessToken, refreshToken, tagId);
								
				tags = tagListResult.tags;
				for (HashMap<String, String> tagInfo : tags) {
					String name = tagInfo.get("name");
					String objectId = tagInfo.get("objectId");

					// Every matching document is deleted, not only the first, since the loop does
					// not break.
					if (name.equals(srcFile)) deleteDocument(appId, accessToken, refreshToken, objectId);
				}
			}
        }

    }

    /**
     * Runs on the main thread after doInBackground; result is always null, so lastError alone
     * tells success from failure.
     */
    protected void notifyFinished(HashMap<String, String> result) {
        if (callback != null) {
            callback.onFinished(result, lastError);
        }
    }
	
	/**
	 * The reply's HTTP headers go into the map first, and the same map is then handed to
	 * parseOneId, so an entry the parser adds under the same key replaces the header value. Only
	 * the two listed error codes throw; any other error reply falls through, and the token entry,
	 * possibly null, is returned.
	 */
	private String fetchToken(String appKey, String accessToken, String refreshToken) throws ClientProtocolException, IOException, IllegalStateException, XmlPullParserException, OneTCloudException {
		HttpClient httpClient = createHttpClient();

		HttpGet get = new HttpGet(serverUrl() + "/token" + "?version=" + API_VERSION);
		get.addHeader(HEADER_APP_KEY, appKey);
		get.addHeader(HEADER_ACCESS_TOKEN, accessToken);
		get.addHeader(HEADER_REFRESH_TOKEN, refreshToken);
		get.addHeader("Accept", "application/xml");
		HttpResponse response = httpClient.execute(get);

		HashMap<String, String> result = new HashMap<String, String>();
		XmlResponseParser parser = new XmlResponseParser();
		Header[] headers = response.getAllHeaders();
		for (Header header : headers) {
			result.put(header.getName(), header.getValue());
		}
		InputStream inputStream = response.getEntity().getContent();
		try {
			parser.parseOneId(inputStream, result);
		} finally {
			try {
				inputStream.close();
			} finally {
				// The nested finally shuts the connection manager down even if closing the stream
				// throws.
				httpClient.getConnectionManager().shutdown();
			}
		}
				
		if (DEBUG) {
			Header[] reqHeaders = get.getAllHeaders();
			for (Header header : reqHeaders) {
				LauncherLog.debug(OneTCloudAPITask.class.getName(), "Header:" + header.getName() + ":" + headerValueForLog(header));
			}
			for (Map.Entry<String , String> entrySet : result.entrySet()) {
				String value = entrySet.getValue();
				LauncherLog.debug(OneTCloudAPITask.class.getName(), "uriRequest:" + entrySet.getKey() + " " + value);
			}			
		}
		String root = result.get("root");
		if ("error".equals(root)) {
			String code = result.get("code");
			// 3102 / 3104: token invalid / expired
			if ("3102".equals(code) || "3104".equals(code)) {
				throw new OneTCloudException(result.get("id"),
						result.get("code"),
						result.get("category"),
						result.get("message"));	
			}
		}
		
		return result.get("token");
	}
	
	/**
	 * Posts the file as the single part uploadFile to uploadUrl, which comes straight from
	 * fetchToken. execute() is used instead of finish() so that both 200 and 201 are accepted; the
	 * new document id is read from the objectId response header, and null is returned for any
	 * other status. The connection is disconnected in every case once execute has returned.
	 */
	private String uploadFile(String appKey, String accessToken, String refreshToken, String uploadUrl, String fileName) throws IllegalStateException, XmlPullParserException, IOException {
		String uploadedId = null;
		String charset = "UTF-8";
				
		
	    MultipartUploader multipart = new MultipartUploader(uploadUrl, charset);
	     
	    // new File does not check the path; a missing file throws from FileInputStream inside
	    // addFilePart, after the part header has already been written.
	    multipart.addFilePart("uploadFile", new File(fileName));
	     
	    HttpURLConnection conn = multipart.execute();
	    try {
	    	int code = conn.getResponseCode();
		
			if(code == 200 || code == 201) {
				uploadedId = conn.getHeaderField("objectId");
			}
		} finally {
			conn.disconnect();
		}
		return uploadedId;
	}
	
	/**
	 * runAction reads name and tagId from each map in result.tags, and the error check below reads
	 * root, code, id, category and message from result.header.
	 */
	private XmlResponseParser.TagListResult fetchTagList(String appKey, String accessToken, String refreshToken) throws ClientProtocolException, IOException, IllegalStateException, XmlPullParserException, OneTCloudException {
		HttpClient httpClient = createHttpClient();
		HttpGet get = new HttpGet(serverUrl() + "/document/tags" + "?version=" + API_VERSION);
		get.addHeader(HEADER_APP_KEY, appKey);
		get.addHeader(HEADER_ACCESS_TOKEN, accessToken);
		get.addHeader(HEADER_REFRESH_TOKEN, refreshToken);
		get.addHeader("Accept", "application/xml");
		HttpResponse response = httpClient.execute(get);

		XmlResponseParser parser = new XmlResponseParser();
		XmlResponseParser.TagListResult result = new XmlResponseParser.TagListResult();
		InputStream inputStream = response.getEntity().getContent();
		try {
			parser.parseOneTagList(inputStream, result);
		} finally {
			try {
				inputStream.close();
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
		}
		
		if (DEBUG) {
			Header[] reqHeaders = get.getAllHeaders();
			for (Header header : reqHeaders) {
				LauncherLog.debug(OneTCloudAPITask.class.getName(), "Header:" + header.getName() + ":" + headerValueForLog(header));
			}
		}

		// Same rule as fetchToken: only codes 3102 and 3104 raise OneTCloudException, which is the
		// case doWork answers with a token reissue.
		String root = result.header.get("root");
		if ("error".equals(root)) {
			String code = result.header.get("code");
			if ("3102".equals(code) || "3104".equals(code)) {
				throw new OneTCloudException(result.header.get("id"),
						result.header.get("code"),
						result.header.get("category"),
						result.header.get("message"));	
			}
		}
		return result;			
	}
	
	/**
	 * The tagId parameter carries the tag name chosen by runAction, sent in the payload built by
	 * TCloudRequest.createTagPayLoad. The status is not examined, and the reply body is only read
	 * into the debug log.
	 */
	private void createTag(String appKey, String accessToken, String refreshToken, String tagId) throws ClientProtocolException, IOException {
		HttpClient httpClient = createHttpClient();
		HttpPost post = new HttpPost(serverUrl() + "/document/tags" + "?version=" + API_VERSION);
		post.addHeader(HEADER_APP_KEY, appKey);
		post.addHeader(HEADER_ACCESS_TOKEN, accessToken);
		post.addHeader(HEADER_REFRESH_TOKEN, refreshToken);
		post.addHeader("Content-Type", "application/xml");
		post.addHeader("Accept", "application/xml");
		StringEntity e = null;
        try {
        	e = new StringEntity(TCloudRequest.createTagPayLoad(tagId), HTTP.UTF_8);
		} catch (UnsupportedEncodingException e1) {
			// Should encoding fail, the request is still sent, without a body.
			e1.printStackTrace();
		}
        if(e != null) {
        	post.setEntity(e);
        }
		HttpResponse response = httpClient.execute(post);

		if (DEBUG) {
			Header[] reqHeaders = post.getAllHeaders();
			for (Header header : reqHeaders) {
				LauncherLog.debug(OneTCloudAPITask.class.getName(), "Header:" + header.getName() + ":" + headerValueForLog(header));
			}
		}
		
		LauncherLog.debug(TCloudTask.class.getName(), "Result:" + EntityUtils.toString(response.getEntity()));
	}
	
	/**
	 * Returns true only for HTTP 200. runAction fails the action when it is false.
	 */
	private boolean addDocumentsToTag(String appKey, String accessToken, String refreshToken, String tagId, String docId) throws ClientProtocolException, IOException {
		HttpClient httpClient = createHttpClient();
		// The tag is addressed in the URL path, and the document id is sent in the XML body.
		HttpPut put = new HttpPut(serverUrl() + "/document/tags/" + tagId + "/documents" + "?version=" + API_VERSION);
		put.addHeader(HEADER_APP_KEY, appKey);
		put.addHeader(HEADER_ACCESS_TOKEN, accessToken);
		put.addHeader(HEADER_REFRESH_TOKEN, refreshToken);
		put.addHeader("Content-Type", "application/xml");
		put.addHeader("Accept", "application/xml");
		StringEntity e = null;
        try {
        	e = new StringEntity(TCloudRequest.createTagObjectIdPayLoad(docId), HTTP.UTF_8);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
        if(e != null) {
        	put.setEntity(e);
        }
		HttpResponse response = httpClient.execute(put);

		LauncherLog.debug(OneTCloudAPITask.class.getName(), "jdoe start method : tagInsert "+response.getStatusLine().getStatusCode()+" "+response.getStatusLine());
		
		return response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK;
	}
	
	/**
	 * Lists the documents under one tag with page=1 and count=10 in the query, so callers only
	 * ever see that first page; no further pages are requested. runAction reads name, objectId and
	 * downloadUrl from each map in the returned tags.
	 */
	private XmlResponseParser.TagListResult fetchTagDocuments(String appKey, String accessToken, String refreshToken, String tagId) throws ClientProtocolException, IOException, IllegalStateException, XmlPullParserException, OneTCloudException {
		HttpClient httpClient = createHttpClient();

		HttpGet get = new HttpGet(serverUrl() + "/document/tags/" + tagId + "?version=" + API_VERSION + "&page=1&count=10");
		get.addHeader(HEADER_APP_KEY, appKey);
		get.addHeader(HEADER_ACCESS_TOKEN, accessToken);
		get.addHeader(HEADER_REFRESH_TOKEN, refreshToken);
		get.addHeader("Content-Type", "application/xml");
		get.addHeader("Accept", "application/xml");
		HttpResponse response = httpClient.execute(get);

		HashMap<String, String> result = new HashMap<String, String>();
		XmlResponseParser parser = new XmlResponseParser();
		Header[] headers = response.getAllHeaders();
		for (Header header : headers) {
			result.put(header.getName(), header.getValue());
		}		
		XmlResponseParser.TagListResult reresult = new XmlResponseParser.TagListResult();
		InputStream inputStream = response.getEntity().getContent();
		try {
			parser.parseOneTagDocumentsList(inputStream, reresult);
		} finally {
			try {
				inputStream.close();
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
		}
		
		if (DEBUG) {
			Header[] reqHeaders = get.getAllHeaders();
			for (Header header : reqHeaders) {
				LauncherLog.debug(OneTCloudAPITask.class.getName(), "Header:" + header.getName() + ":" + headerValueForLog(header));
			}
		}
		
		// Error handling matches fetchTagList, reading the fields from reresult.header.
		String root = reresult.header.get("root");
		if ("error".equals(root)) {
			String code = reresult.header.get("code");
			if ("3102".equals(code) || "3104".equals(code)) {
				throw new OneTCloudException(reresult.header.get("id"),
						reresult.header.get("code"),
						reresult.header.get("category"),
						reresult.header.get("message"));	
			}
		}
		return reresult;			
	}
	
	/**
	 * Deletes by object id under /documents/. The status is not checked, so a rejected delete
	 * shows up only in the debug log of the reply body, and callers carry on.
	 */
	private void deleteDocument(String appKey, String accessToken, String refreshToken, String docId) throws ClientProtocolException, IOException, IllegalStateException, XmlPullParserException {
		HttpClient httpClient = createHttpClient();		
		
		HttpDelete  request = new HttpDelete(serverUrl() + "/documents/" + docId + "?version=" + API_VERSION);
		request.addHeader(HEADER_APP_KEY, appKey);
		request.addHeader(HEADER_ACCESS_TOKEN, accessToken);
		request.addHeader(HEADER_REFRESH_TOKEN, refreshToken);
		request.addHeader("Content-Type", "application/xml");
		request.addHeader("Accept", "application/xml");
		HttpResponse response = httpClient.execute(request);
		
		if (DEBUG) {		
			Header[] reqHeaders = request.getAllHeaders();
			for (Header header : reqHeaders) {
				LauncherLog.debug(OneTCloudAPITask.class.getName(), "Header:" + header.getName() + ":" + headerValueForLog(header));
			}			
		}
		
		LauncherLog.debug(TCloudTask.class.getName(), "Result:" + EntityUtils.toString(response.getEntity()));
	}
	
	/**
	 * Returns *** for access_token or refresh_token in any letter case, such as ACCESS_TOKEN, and
	 * the real value for any other header, such as appKey.
	 */
	private static String headerValueForLog(Header header) {
		String name = header.getName();
		if (HEADER_ACCESS_TOKEN.equalsIgnoreCase(name) || HEADER_REFRESH_TOKEN.equalsIgnoreCase(name)) {
			return "***";
		}
		return header.getValue();
	}
	
	/**
	 * Builds a fresh client for each request: http on port 80 and https on 443 with the library's
	 * default SSL socket factory, behind a SingleClientConnManager that holds one connection. The
	 * fetch methods shut its manager down when they are done.
	 */
	private HttpClient createHttpClient() {
		SchemeRegistry schemeRegOrg = new SchemeRegistry();
		schemeRegOrg.register(new Scheme("http",PlainSocketFactory.getSocketFactory(),80));
		schemeRegOrg.register(new Scheme("https",SSLSocketFactory.getSocketFactory(),443));
		HttpParams param1 = new BasicHttpParams();
		ClientConnectionManager ccm = new SingleClientConnManager(param1, schemeRegOrg);
		return new DefaultHttpClient(ccm, param1);
	}
	
	/**
	 * Thrown only for the two token error codes and caught by doWork to trigger the reissue. The
	 * message field is separate from Throwable's, so getMessage returns null and the details
	 * appear only through toString.
	 */
	public static class OneTCloudException extends Exception {		
		private static final long serialVersionUID = 8423010023090757972L;
		
		String code;
		String id;
		String message;
		String category;
		
		public OneTCloudException(String id, String code, String category, String message) {			
			this.code = code;
			this.id = id;
			this.message = message;
			this.category = category;
		}

		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append(super.toString());
			builder.append("-*-*-*-*-");
			builder.append("OneTCloudException ");
			builder.append("code=");
			builder.append(code);
			builder.append(" id=");
			builder.append(id);
			builder.append(" message=");
			builder.append(message);
			builder.append(" category=");
			builder.append(category);
			builder.append("-*-*-*-*-");
			
			return builder.toString();
		}
	}
}
