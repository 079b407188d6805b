/*
 * Runs HTTP work on Android AsyncTasks: JSON POST requests whose results go to a Handler as
 * Messages, and downloads of one or more URLs to local files whose progress and outcome go to an
 * IHttpDownloadHandler. Each public starter builds a task, executes it, registers it in taskMap
 * under the task's hashCode and returns that hash as the id that cancelTask later accepts. Work
 * runs in doInBackground, and results, progress and cancellation reach the caller through the
 * AsyncTask callbacks. The finishing callbacks, onPostExecute or onCancelled, end by calling
 * removeTask with the same id. The POST and JSON-download tasks build a fresh Apache HttpClient
 * per run and shut it down when done, while DownloadFile uses HttpURLConnection.
 */
package com.renvenix.cms.server.network.internal;

import android.os.AsyncTask;
import android.os.Message;

import com.renvenix.cms.server.CmsClientLog;
import com.renvenix.cms.server.network.handler.HttpRespParseHandler;
import com.renvenix.cms.server.network.handler.IHttpDownloadHandler;
import com.renvenix.cms.server.network.model.CustomMultiPartEntity;
import com.renvenix.cms.server.network.model.HttpDownloadData;
import com.renvenix.cms.server.network.model.HttpPostItemType;
import com.renvenix.cms.server.network.model.HttpRequestData;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

/**
* @file
* @brief This file includes the definition of
*        a class, named "AsyncHttpRequest". <br>
*        using the AsyncTask.
*/
public class AsyncHttpRequest {

	/**
	 * Connection and read timeouts in milliseconds, so each HTTP task waits at most 20 seconds to
	 * connect and 20 seconds between reads; both are cast to int when applied.
	 */
	public static final long CONNECTION_TIMEOUT = 20000;
	public static final long SOCKET_TIMEOUT = 20000;
	/**
	 * Size in bytes of the read buffer in both download tasks, and of the BufferedOutputStream
	 * that DownloadFile writes through.
	 */
	public static final int SOCKET_BUFFER_SIZE = 4096;


	/**
	 * Shared empty item list that post(url, handler) passes on, so the request goes out with no
	 * body: AsyncRequest sets no entity when the list size is 0.
	 */
	private final static ArrayList<HttpPostItemType> nullItems;
	/**
	 * Live tasks keyed by their hashCode, the id handed back to callers; entries are added by the
	 * starters and removed by the tasks' onPostExecute or onCancelled.
	 */
	private static Map<Integer, AsyncTask<?, ?, ?>> taskMap;

	static {
		taskMap = new HashMap<Integer, AsyncTask<?, ?, ?>>();
		nullItems = new ArrayList<HttpPostItemType>(0);
	}

	/**
	 * Asks the task registered under the id to stop, interrupting its thread if it is running;
	 * unknown ids and already-cancelled tasks are ignored. The entry stays in taskMap until the
	 * task's onCancelled removes it.
	 */
	public static void cancelTask(final int hashcode) {
		AsyncTask<?,?,?> task = taskMap.get(hashcode);

		CmsClientLog.v("[" + System.currentTimeMillis() + "] task is " + task);
		if (task != null && !task.isCancelled()) {
			task.cancel(true);

			CmsClientLog.v("[" + System.currentTimeMillis() +"] ASyncTask Canceled!!!");
		}
	}

	/**
	 * Registers a task under its id; a second put with the same id replaces the earlier task.
	 */
	public static void addTask(int hashCode, AsyncTask<?,?,?> task) {
		if (taskMap != null) {
			taskMap.put(hashCode, task);
		}
	}

	/**
	 * Drops the entry for an id; an id with no entry only produces a log line.
	 */
	public static void removeTask(int hashCode) {
		AsyncTask<?,?,?> task = taskMap.get(hashCode);

		CmsClientLog.v("[" + System.currentTimeMillis() + "] removed task is " + task);
		if (task != null) {
			taskMap.remove(hashCode);
		}
	}


	/**
	 * Starts a DownloadJsonFile for a single URL and file path and returns its id; execute() runs
	 * before registration, so the task is already queued when the id is stored.
	 */
	public static int downloadJsonFile(String url ,String fileName,IHttpDownloadHandler handler) {
		DownloadJsonFile	downloadJsonTask=new DownloadJsonFile(url, fileName, handler);

		downloadJsonTask.execute();
		final int asyncId = downloadJsonTask.hashCode();

		addTask(asyncId, downloadJsonTask);

		return asyncId;
	}

	/**
	 * @fn int downloadJsonFile(String[] urls,String[] paths,IHttpDownloadHandler handler); call DownloadJsonFile asyncTask
	 * @param String[] 		urls				input
	 * @param String[] 		paths				input
	 * @param IHttpDownloadHandler handler		input
	 * @return  int		taskid		output
	 */
	public static int downloadJsonFile(String[] urls,String[] paths,IHttpDownloadHandler handler) {
		// The arrays are stored as given; each url at index i is written to paths[i], so paths
		// needs an entry for every url.
		DownloadJsonFile downloadJsonTask=new DownloadJsonFile(urls, paths, handler);
		downloadJsonTask.execute();
		final int asyncId = downloadJsonTask.hashCode();
		addTask(asyncId, downloadJsonTask);

		return asyncId;
	}


	/**
	 * @fn int downloadFile(HttpDownloadData data,IHttpDownloadHandler handler); call DownloadFile asyncTask
	 * @param HttpDownloadData data	input
	 * @param IHttpDownloadHandler handler	input
	 * @return int taskid					output
	 */
	public static int downloadFile(HttpDownloadData data,IHttpDownloadHandler handler){
		// Unpacks the url and target path from data, so data must be non-null.
		return downloadFile(data.getUrl(), data.getPath(), handler);
	}


	/**
	 * @fn int downloadFile(String url, String fileName,IHttpDownloadHandler handler); call DownloadFile asyncTask
	 * @param String url				input
	 * @param String fileName			input
	 * @param IHttpDownloadHandler		handler	input
	 * @return int	taskid				output
	 */
	public static int downloadFile(String url, String fileName,IHttpDownloadHandler handler){
		// Same pattern as the JSON starter, but this task fetches with GET through
		// HttpURLConnection.
		DownloadFile downloadTask = new DownloadFile(url, fileName, handler);
		downloadTask.execute();
		final int asyncId = downloadTask.hashCode();
		addTask(asyncId, downloadTask);

		return asyncId;
	}


	/**
	 * @fn int downloadFile(String[] urls,String[] paths,IHttpDownloadHandler handler); call DownloadFile asyncTask
	 * @param String[]					urls		input
	 * @param String[]					paths		input
	 * @param IHttpDownloadHandler		handler		input
	 * @return int	taskid							output
	 */
	public static int downloadFile(String[] urls,String[] paths,IHttpDownloadHandler handler){
		// Each urls[i] is saved to paths[i]; an IOException on any entry stops the remaining ones.
		DownloadFile downloadTask = new DownloadFile(urls, paths, handler);
		downloadTask.execute();
		final int asyncId = downloadTask.hashCode();
		addTask(asyncId, downloadTask);

		return asyncId;
	}


	/**
	 * @fn int post(HttpRequestData data,HttpRespParseHandler handler); call AsyncRequest asyncTask
	 * @param HttpRequestData 		data 		input
	 * @param HttpRespParseHandler 	handler 	input
	 * @return  int		taskid		output
	 */
	public static int post(HttpRequestData data,HttpRespParseHandler handler) {
		// Pulls url and items from data and goes through the three-argument post.
		return post(data.getUrl(), data.getItems(), handler);
	}


	/**
	 * @fn int post(String url,HttpRespParseHandler handler); call AsyncRequest asyncTask without items
	 * @param String 				url			input
	 * @param HttpRespParseHandler 	handler 	input
	 * @return  int		taskid		output
	 */
	public static int post(String url,HttpRespParseHandler handler) {
		return post(url, nullItems, handler);
	}

	/**
	 * @fn int post(String url,ArrayList<HttpPostItemType> items,HttpRespParseHandler handler)
	 * @param String url    						input
	 * @param ArrayList<HttpPostItemType> items		 input
	 * @param HttpRespParseHandler handler 			input
	 * @return	taskid			output
	 */
	public static int post(String url,ArrayList<HttpPostItemType> items,HttpRespParseHandler handler) {

		// -1 is returned when handler is null: no task is created, since the handler is the only
		// way a result would reach the caller.
		int asyncId = -1;

		if(handler != null){
			// The items list decides the request body: more than one item becomes a multipart
			// upload, exactly one becomes a JSON string body, and none sends an empty POST.
			AsyncRequest asyncTask = new AsyncRequest(url, items, handler);
			asyncTask.execute();
			asyncId = asyncTask.hashCode();
			addTask(asyncId, asyncTask);
		}

		return asyncId;
	}


	/**
	 * @fn String convertStreamToString(InputStream is);
	 * @param InputStream	is	input
	 * @return 	String output
	 * @brief	convertStreamToString
	 */
	protected static String convertStreamToString(InputStream is){
		// Reads the stream line by line with the platform default charset and ends each line, the
		// last one included, with a newline; e.g. input a CRLF b yields "a\nb\n". A read error is
		// logged and the text read so far is returned, and the stream is closed in every case.
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();

		String line = null;
		try {
			while ((line = reader.readLine()) != null)	{
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			CmsClientLog.v("",e);
		} catch(Exception e){
			CmsClientLog.v("",e);
		} finally {
			try {	is.close();	} catch (IOException e) { CmsClientLog.v("",e); }
		}
		return sb.toString();
	}





	/**
	 * Posts to mUrl and parses the reply as a JSONObject, reporting to mHandler by Message.what: 0
	 * when started, 1 with the upload percent in arg1, 2 with the JSONObject in obj, 3 with the
	 * exception in obj, and 5 with the task id in arg1 when cancelled.
	 */
	private static class AsyncRequest extends AsyncTask<Void, Integer, JSONObject> {

		private HttpRespParseHandler mHandler = null;
		private String	mUrl = null;
		private ArrayList<HttpPostItemType> mItems = null;

		/**
		 * Byte length of the multipart body, set before the request is executed so the progress
		 * listener can turn bytes sent into a percent.
		 */
		long totalSize;


		public AsyncRequest(String url, ArrayList<HttpPostItemType> items, HttpRespParseHandler handler){
			mHandler = handler;
			mUrl = url;
			mItems = items;
		}

		/**
		 * Runs on the UI thread before doInBackground, so what=0 reaches the handler ahead of any
		 * progress or result message.
		 */
		@Override
		protected void onPreExecute() {
			CmsClientLog.v("[" + System.currentTimeMillis() + "] AsyncRequest onPreExecute");

			if (mHandler != null) {
				Message msg = mHandler.obtainMessage();
				msg.what = 0;
				mHandler.sendMessage(msg);
			}
		}

		@Override
		protected JSONObject doInBackground(Void... params) {

			// Builds a fresh client per request: plain sockets for http on port 80 and
			// GCPSSLSocketFactory for https on port 443, with the timeouts above.
			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

			registry.register(new Scheme("https", new GCPSSLSocketFactory(), 443));

			final HttpParams httpParams = new BasicHttpParams();
			ConnManagerParams.setMaxTotalConnections(httpParams, 30);
			ConnManagerParams.setMaxConnectionsPerRoute(httpParams, new ConnPerRouteBean(50));
			// With Expect: 100-continue turned off, the body is sent straight away rather than
			// after a go-ahead from the server.
			httpParams.setParameter(HttpProtocolParams.USE_EXPECT_CONTINUE, false);
			HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
			HttpConnectionParams.setConnectionTimeout(httpParams, (int)CONNECTION_TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParams, (int)SOCKET_TIMEOUT);
			ClientConnectionManager manager = new ThreadSafeClientConnManager(httpParams, registry);
			HttpClient httpClient = new DefaultHttpClient(manager, httpParams);

			JSONObject result = null;
			Exception error = null;
			try {
				// trim() drops stray whitespace from the URL; a null mUrl or mItems throws here or
				// just below and is reported as a failure with what=3.
				HttpPost httpPost = new HttpPost(mUrl.trim());



				int size = mItems.size();
				if(size > 1){

					CustomMultiPartEntity reqEntity = new CustomMultiPartEntity(new CustomMultiPartEntity.ProgressListener(){
						@Override
						public void transferred(long progress) {
							// On cancel, shutting down the connection manager closes the
							// connections, so the upload in progress does not run to completion.
							if (isCancelled()) {
								httpClient.getConnectionManager().shutdown();
							}
							// Percent of bytes sent; e.g. 2048 bytes of a totalSize of 8192 gives
							// (2048/8192)*100 = 25.
							publishProgress( (int)( ((float)progress / totalSize) * 100) );
						}
					});

					for(HttpPostItemType data : mItems){
						// Each item becomes one part, with its title as the part name and its body
						// as the content.
						reqEntity.addPart(data.getItemItitle(), data.getItemBody());
					}
					totalSize = reqEntity.getContentLength();
					httpPost.setEntity(reqEntity);

				}
				else  if(size == 1){
					// Single item is sent as a JSON body
					final HttpPostItemType data = mItems.get(0);
					// The body is sent as UTF-8 text and marked as JSON on both Content-Type and
					// Accept.
					httpPost.setEntity(new StringEntity(data.getItemBody().toString(), HTTP.UTF_8));
					httpPost.setHeader("Accept", "application/json");
					httpPost.setHeader("Content-Type","application/json;charset=UTF-8");

				}



				// Blocks until the response arrives or a timeout fires; any status code goes on to
				// parsing, and only a body that is valid JSON counts as success.
				HttpResponse response = httpClient.execute(httpPost);
				HttpEntity entity = response.getEntity();
				if(entity == null){
					throw new Exception("Empty Response");
				}
				final InputStream is = entity.getContent();
				final String string = AsyncHttpRequest.convertStreamToString(is);
				CmsClientLog.v(string);
				// The body must be one JSON object; anything else throws JSONException, which
				// falls into the generic catch and becomes a failure.
				result = new JSONObject(string);
				is.close();
				return result;

			} catch (ClientProtocolException cpe) {
				// there was some protocol like error
				error = cpe;
				CmsClientLog.v("",cpe);
			} catch (IOException ioe) {
				error = ioe;
				CmsClientLog.v("",ioe);
			} catch(Exception e){
				error = e;
				CmsClientLog.v("",e);
			} finally {
				// Runs on success too, after the return value is set, so every request releases
				// its connections.
				httpClient.getConnectionManager().shutdown();
			}


			// Reached only after an exception. Nothing is sent when the task was cancelled, since
			// onCancelled reports instead; null is returned so onPostExecute sends no completion.
			if (!isCancelled() && mHandler != null) {
				CmsClientLog.v("[" + System.currentTimeMillis() + "] AsyncRequest onFailure");
				Message msg = mHandler.obtainMessage();
				msg.what = 3;
				msg.obj = error;
				mHandler.sendMessage(msg);
			}
			return null;

		}


		/**
		 * Forwards the percent from publishProgress as arg1 of a what=1 message.
		 */
		@Override
		protected void onProgressUpdate(Integer... values) {
			if (mHandler != null) {
				Message msg = mHandler.obtainMessage();
				msg.what = 1;
				msg.arg1 = values[0];
				mHandler.sendMessage(msg);
			}
		}


		/**
		 * A null result means the failure was already reported from doInBackground, so only the id
		 * is released here. When the task was cancelled, AsyncTask calls onCancelled instead of
		 * this.
		 */
		@Override
		protected void onPostExecute(JSONObject result) {

			if (result != null && mHandler != null) {
				CmsClientLog.v("[" + System.currentTimeMillis() + "] AsyncRequest onCompleted");
				Message msg = mHandler.obtainMessage();
				msg.what = 2;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
			removeTask(this.hashCode());
		}

		/**
		 * Reports what=5 with the task id in arg1, the same value the starter returned, so the
		 * caller can match it.
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
			CmsClientLog.v("[" + System.currentTimeMillis() + "] onCancelled ");

			if (mHandler != null) {
				Message msg = mHandler.obtainMessage();
				msg.what = 5;
				msg.arg1 = this.hashCode();
				msg.obj = null;
				mHandler.sendMessage(msg);
			} 

			removeTask(this.hashCode());

		}



	}


	// ************************************************************************
	// *
	// ****** To Download JSON file ******
	// *
	// ************************************************************************
	private static class DownloadJsonFile extends AsyncTask<Void, Integer, Exception> {
		/**
		 * Parallel arrays: mUrls[i] is POSTed with JSON headers and no body, and its response
		 * bytes are written to mPaths[i]. The task's result is the last exception seen, or null
		 * when none failed.
		 */
		private String[]		mPaths = null;
		private String[]		mUrls = null;
		private IHttpDownloadHandler mDownloadListener = null;

		/**
		 * Wraps a single URL and path in one-element arrays so doInBackground handles both forms
		 * alike.
		 */
		public DownloadJsonFile(String url,String path,IHttpDownloadHandler handler){
			mUrls = new String[]{url};
			mPaths = new String[]{path};
			mDownloadListener = handler;
		}

		public DownloadJsonFile(String[] urls,String[] paths,IHttpDownloadHandler handler) {
			mPaths = paths;
			mUrls = urls;
			mDownloadListener = handler;
		}

		@Override
		protected void onPreExecute() {
			CmsClientLog.v("[" + System.currentTimeMillis() + "] JsonDownload onPreExecute");
			super.onPreExecute();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			if(mDownloadListener != null){
				CmsClientLog.v("[" + System.currentTimeMillis() + "] JsonDownload onCancelled");
				// Passes the same id that the starting method returned, as DownloadFile does.
				mDownloadListener.onCancelled(this.hashCode());
			}
			removeTask(this.hashCode());
		}

		/**
		 * Passes on the single percent value; values has one element here, unlike the five that
		 * DownloadFile sends.
		 */
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if(mDownloadListener != null){
				mDownloadListener.onDownloaded(values);
			}
		}

		@Override
		protected Exception doInBackground(Void... params) {

			// Same client setup as AsyncRequest; one client serves every URL in the loop and is
			// shut down after it.
			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

			registry.register(new Scheme("https", new GCPSSLSocketFactory(), 443));

			final HttpParams param = new BasicHttpParams();
			ConnManagerParams.setMaxTotalConnections(param, 30);
			ConnManagerParams.setMaxConnectionsPerRoute(param, new ConnPerRouteBean(50));
			param.setParameter(HttpProtocolParams.USE_EXPECT_CONTINUE, false);
			HttpProtocolParams.setVersion(param, HttpVersion.HTTP_1_1);
			HttpConnectionParams.setConnectionTimeout(param, (int)CONNECTION_TIMEOUT);		//	Connection Timeout	//
			HttpConnectionParams.setSoTimeout(param, (int)SOCKET_TIMEOUT);					//	Socket Timeout		//
			ClientConnectionManager manager = new ThreadSafeClientConnManager(param, registry);
			HttpClient httpClient = new DefaultHttpClient(manager, param);
			String url = null;
			Exception err = null;
			InputStream in = null;
			OutputStream oOutput = null;

			// Stops between files once cancelled; a failure on one URL does not stop the later
			// ones, since the catch only records it.
			for(int i=0,len=mUrls.length;i<len && !isCancelled();i++){
				url = mUrls[i].trim();

				final HttpPost httpPost = new HttpPost(url);		
				httpPost.setHeader("Accept","application/json");
				httpPost.setHeader("Content-Type","application/json;charset=UTF-8");

				InputStream input = null;
				try {
					final HttpResponse response = httpClient.execute(httpPost);
					final HttpEntity responseEntity = response.getEntity();
					// getContentLength() is negative when the server sends no length, and then no
					// progress is published.
					final long totalSize = responseEntity.getContentLength();
					input = new BufferedInputStream(responseEntity.getContent());
					// Checked once the stream is open, so that closing it below releases the connection.
					final int statusCode = response.getStatusLine().getStatusCode();
					if (statusCode < 200 || statusCode >= 300) {
						throw new IOException("HTTP status " + statusCode);
					}
					final File downloadJsonFile = new File(mPaths[i]);
					oOutput = new FileOutputStream(downloadJsonFile);
					byte buffer[] = new byte[SOCKET_BUFFER_SIZE];
					long nTotalFileSize = 0;
					int nReadBufferSize;

					while ((nReadBufferSize = input.read(buffer)) != -1) 
					{
						nTotalFileSize   += nReadBufferSize;
						if (totalSize > 0) {
							// Percent of the declared length; e.g. 4096 of 16384 bytes gives
							// 4096*100/16384 = 25.
							int percentComplete = (int)((nTotalFileSize * 100) / totalSize);
							publishProgress(percentComplete);
						}
						oOutput.write(buffer, 0, nReadBufferSize);
						// Checked after the chunk is written, so a partial file stays on disk.
						// break leaves the read loop, and the for loop then stops.
						if (isCancelled()) {
							break;
						}	
					}
					oOutput.flush();
					oOutput.close();
					input.close();
				} catch (Exception e) {
					// Later exceptions overwrite earlier ones, so onFailure receives only the last
					// failure.
					err = e;
				} finally{
					// Closes the streams even when the copy failed part way; errors while closing
					// are only logged.
					if(oOutput != null){
						try {
							oOutput.flush();
							oOutput.close();
						} catch (IOException e) {
							CmsClientLog.v("",e);
						}
					}
					if(input != null){
						try {
							input.close();
						} catch (IOException e) {
							CmsClientLog.v("",e);
						}
					}
				}
			}

			// Shut down once, after all URLs, ending the client built above.
			httpClient.getConnectionManager().shutdown();
			return err;


		}



		/**
		 * Reports onFailure with the last exception, or onDownloadCompleted when there was none,
		 * then releases the id; not called after cancellation.
		 */
		@Override
		protected void onPostExecute(Exception result) {
			super.onPostExecute(result);
			if(result != null){  //Failure Case
				if(mDownloadListener != null){
					CmsClientLog.v("[" + System.currentTimeMillis() + "] JsonDownload onFailure" + result.toString());
					mDownloadListener.onFailure(result);
				}
			} else{
				if(mDownloadListener != null){
					CmsClientLog.v("[" + System.currentTimeMillis() + "] JsonDownload onDownloadCompleted");
					mDownloadListener.onDownloadCompleted();
				}				
			}
			removeTask(this.hashCode());
		}



	}





	// ************************************************************************
	// *
	// ****** To download data file ******
	// *
	// ************************************************************************
	private static class DownloadFile extends AsyncTask<Void, Integer, Exception> {
		/**
		 * Fetches each mUrls[i] with HttpURLConnection and saves it to mPaths[i], creating parent
		 * folders first. Unlike DownloadJsonFile, the first IOException ends the whole run.
		 */
		private IHttpDownloadHandler mDownloadListener = null;
		private String[] mUrls = null;
		private String[] mPaths = null;


		public DownloadFile(String[] urls,String[] paths,IHttpDownloadHandler handler){
			mUrls=urls;
			mPaths=paths;
			mDownloadListener = handler;
		}

		/**
		 * The single-file form delegates to the array constructor with one-element arrays.
		 */
		public DownloadFile(String url,String path,IHttpDownloadHandler handler) {
			this(new String[]{url}, new String[]{path}, handler);
		}


		@Override
		protected void onPreExecute() {
			CmsClientLog.v("[" + System.currentTimeMillis() + "] FileDownload Start : " + mUrls);
		}

		@Override
		protected Exception doInBackground(Void... params) {

			URL url = null;
			HttpURLConnection conn = null;
			BufferedInputStream input = null;
			BufferedOutputStream output = null;
			FileOutputStream oOutput = null;

			Exception ex = null;
			// length is fixed here and is also sent with each progress update as the file count.
			final int length = mUrls.length;
			for(int i=0;i<length && !isCancelled();i++){

				String _url=null;
				try {
					final int nLocation = mUrls[i].lastIndexOf("/") + 1;
					final String sUrlHeader = mUrls[i].substring(0, nLocation);
					final String sUrlTail = URLEncoder.encode(mUrls[i].substring(nLocation), "utf-8").replace("+", "%20");
					_url = sUrlHeader + sUrlTail;
					url = new URL(_url);

					// setFollowRedirects is static and affects every HttpURLConnection in the
					// process; the per-instance call below sets the same thing for this
					// connection.
					HttpURLConnection.setFollowRedirects(true);
					conn = (HttpURLConnection)url.openConnection();
					conn.setInstanceFollowRedirects(true);
					conn.connect();

					// getInputStream throws an IOException for error status codes, which ends the
					// loop through the catch.
					input = new BufferedInputStream(conn.getInputStream());

					// -1 when the server sends no length, which turns off progress updates.
					final int nContentSize = conn.getContentLength();

					// Directory part of the target path, with the trailing '/' kept; it is created
					// with any missing parents before the file is opened.
					final int nLocation2 = mPaths[i].lastIndexOf("/") + 1;
					final String sUrlHeader2 = mPaths[i].substring(0, nLocation2);
					final File dir = new File(sUrlHeader2);

					if(!dir.exists()){
						dir.mkdirs();
					}

					CmsClientLog.e(sUrlHeader2 + ":" + sUrlHeader + "/" + sUrlTail);

					final File downfile = new File(mPaths[i]);
					oOutput = new FileOutputStream(downfile);
					output = new BufferedOutputStream(oOutput, SOCKET_BUFFER_SIZE);

					byte buffer[] = new byte[SOCKET_BUFFER_SIZE];
					long nTotalFileSize = 0;
					int nReadBufferSize;
					while ((nReadBufferSize = input.read(buffer, 0, SOCKET_BUFFER_SIZE)) != -1) 
					{
						output.write(buffer, 0, nReadBufferSize);
						nTotalFileSize   += nReadBufferSize;
						if (nContentSize > 0) {
							// long arithmetic keeps the percentage from overflowing on large files
							int percentComplete = (int)(nTotalFileSize * 100 / nContentSize);
							// Sends five values: percent, bytes so far, total bytes, file index
							// and file count; e.g. after 8192 of 32768 bytes of the second of
							// three files: 25, 8192, 32768, 1, 3.
							publishProgress(percentComplete, (int)nTotalFileSize, nContentSize, i, length);
						}
						// Checked after each chunk is written; the partial file stays on disk and
						// the for loop ends on its own isCancelled check.
						if (isCancelled()) {
							break;
						}	
					}
					CmsClientLog.e(downfile.toString()+" : "+sUrlHeader + "/" + sUrlTail + " - completed ( "+i+"1 / " +   mUrls.length+")");                     
				} catch (IOException e) {
					CmsClientLog.e("",e);
					// Only IOException is caught, and it breaks out of the for loop, so later
					// files are not tried and this exception goes to onFailure.
					ex = e;
					break;
				}	finally{
					// Closing the buffered stream flushes its last bytes to the file before the
					// file stream is closed.
					if(output != null){
						try {
							output.close();
							oOutput.close();
						} catch (IOException e1) {
							CmsClientLog.e("",e1);
						}
					}
					if(input != null){
						try {
							input.close();
						} catch (IOException e1) {
							CmsClientLog.e("",e1);
						}
					}
					// Releases the connection after each file, whether or not it succeeded.
					if (conn != null)
						conn.disconnect();

				}

			}
			// null unless an IOException ended the loop.
			return ex; 
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Forwards all five values unchanged.
			super.onProgressUpdate(values);
			if(mDownloadListener != null){
				mDownloadListener.onDownloaded(values);
			}
		}

		/**
		 * Runs only when not cancelled: onFailure with the IOException or onDownloadCompleted,
		 * then the id is released.
		 */
		@Override
		protected void onPostExecute(Exception result) {
			super.onPostExecute(result);
			if(result != null){  //Failure Case
				CmsClientLog.e("DownloadFile Failure Exception :"+result.toString());
				if(mDownloadListener != null){
					mDownloadListener.onFailure(result);
				}
			} else{
				if(mDownloadListener != null){
					mDownloadListener.onDownloadCompleted();
				}				
			}

			CmsClientLog.v("[" + System.currentTimeMillis() + "] FileDownload End : " + mUrls);
			removeTask(this.hashCode());
		}

		/**
		 * Tells the listener the cancelled task's id, the value the starter returned, then
		 * releases it.
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
			CmsClientLog.v("[" + System.currentTimeMillis() + "] FileDownload onCancelled");
			if(mDownloadListener != null){
				mDownloadListener.onCancelled(this.hashCode());
			}
			removeTask(this.hashCode());
		}


	}


}
