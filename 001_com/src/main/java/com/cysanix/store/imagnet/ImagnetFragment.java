/*
 * Hosts a WebView that shows a remote theme shop page inside a category tab and lets that page
 * call back into the app through a JavaScript bridge registered as "android". Page loads and the
 * bridge's wallpaper and download work report progress through one Handler. Its messages 0 and 1
 * show and hide a loading overlay, and message 2 starts a background download-and-share. When
 * storage write permission is missing, the bridge keeps the requested URL in pendingUrl and shows
 * a permission page, and onActivityResult resumes the download or wallpaper step for request codes
 * 1000 or 1001. The views holder exists only between onCreateView and onDestroyView, so later uses
 * check it for null.
 */
package com.cysanix.store.imagnet;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cysanix.launcher.R;
import com.cysanix.launcher.cardui.smartpage.permission.PermissionPageController;
import com.cysanix.launcher.util.LauncherLog;
import com.cysanix.launchersupport.androidsdkcompatibilitysupport.CompatibilitySupport;
import com.cysanix.launchersupport.marketsupport.MarketType;
import com.cysanix.store.common.log.Logger2;
import com.cysanix.store.common.util.AppUtil;
import com.cysanix.store.common.util.StringUtil;
import com.cysanix.store.common.util.ThemeWallpaperUtil;
import com.cysanix.store.tab.CategoryTab;
import com.cysanix.store.web.CustomWebView;
import com.cysanix.store.web.ImageDownloadTask;

import dravonia.yatoyato.ennlibs.core.log.StackLog;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;

/**
 * @file	ImagnetFragment.java
 * @brief	이미그넷을 브라우저보기 위한 프래그먼트입니다.
 */
public class ImagnetFragment extends CategoryFragment {

	private static final String TAG = ImagnetFragment.class.getSimpleName();

	/**
	 * @brief 이미그넷 뷰 변수 모음
	 */
	private class ImagnetViews {
		View layout;
		WebView webView;
		/**
		 * Overlay shown while a page or image download is in progress; the handler toggles it with
		 * messages 0 and 1.
		 */
		View progressLayout;
	}

	/**
	 * Null before onCreateView and after onDestroyView; the handler, reload, onSelected and
	 * onReceivedError all check it before touching any view.
	 */
	private ImagnetViews views;
	/**
	 * @note 1000이면 다운로드에 대한 권한 요청이었다 1001이면 배경화면 설정에 대한 권한 요청이었다
	 */

    public static final int WEBVIEW_HANDLER_SETTTING_WALLPAPER = 2;
	private final int downloadRequestCode = 1000; 
	private final int wallpaperRequestCode = 1001; 
	/**
	 * URL requested by the bridge while write permission was missing; onActivityResult reads it
	 * for codes 1000 and 1001, and it is not cleared afterwards.
	 */
	private String pendingUrl;
	/**
	 * Created in onCreateView, so it is bound to the main thread's looper; web client callbacks
	 * and the download code post overlay changes to it.
	 */
	private Handler handler;
	
	
	public ImagnetFragment() {
		super();
	}

	/*
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.shop_fragment_imagnet, container, false);
		
		views = new ImagnetViews();
		views.layout = view.findViewById(com.cysanix.launcher.R.id.storeImagnetWebViewLayout);
		views.webView = (WebView) view.findViewById(com.cysanix.launcher.R.id.storeImagnetWebView);
		views.progressLayout = view.findViewById(com.cysanix.launcher.R.id.storeWebViewLoadingProgressLayout);
		
		// initWebView already starts the first load; the client callbacks that use handler arrive
		// later on the main thread, after the next line assigns it.
		initWebView();

		/* 핸들러 세팅 */
		handler = new ImagnetHandler(this);
		
		StackLog.v(TAG, "onCreateView.");
		
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
		
		initialize();
		
		StackLog.v(TAG, "onActivityCreated.");
	}

	@Override
	public void onDestroyView() {
		// Dropping the holder makes queued handler messages and late WebView errors skip their
		// view updates instead of touching a detached layout.
		views = null;
		super.onDestroyView();
		
		StackLog.v(TAG, "onDestroyView");
	}

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		
		// Results other than the two permission codes end here, without looking at pendingUrl.
		if ((requestCode != downloadRequestCode)&&(requestCode != wallpaperRequestCode)) {
			// Code 23947 empties the same cache folder that downloadAndShare writes into.
			if(requestCode == 23947) {
				/* 캐시 폴더의 파일을 모두 삭제하고 MEDIA_SCANNER_SCAN_FILE을 보냅니다 */
				try {
					File folder = new File(Environment.getExternalStorageDirectory() + "/imagnet/cache");
					File[] fileArr = folder.listFiles();
					if(fileArr != null) {
						Activity activity = getActivity();
						for(File file : fileArr) {
							// The delete result is not checked; a scan is requested for each path
							// anyway, so the media store can update its entry for that file.
							file.delete();
							
							/*
							 * @brief 삭제한 파일에 대해 MediaScanner에 파일 탐색을 요청합니다. 
							 */
							if(activity != null && !activity.isFinishing()) {
								activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file:///"+file.getAbsolutePath())));
							}
						}
					}
				}
				catch (Exception e) {
					/* Ignore */
				}
			}
			
			return;
		}

		// Continues only for a granted result with a remembered URL; a cancelled request leaves
		// pendingUrl as it was.
		if (resultCode == Activity.RESULT_OK && pendingUrl != null) {
			if(requestCode == downloadRequestCode) {
				// The cache folder is ensured before ImageDownloadTask runs, the same order
				// doDownload uses.
				AppUtil.makeCacheFolder();
				new ImageDownloadTask(getActivity()).execute(pendingUrl);				
			}
			else {
				// setWallpaper receives the handler and returns a flag; only on true is the image
				// also downloaded and shared, on a new thread because this callback runs on the
				// main thread.
				if(ThemeWallpaperUtil.setWallpaper(getActivity(),pendingUrl, handler)){
					downloadAndShareInBackground(pendingUrl);
				}
			}
		}
	}

	
	@Override
	protected void onSelected() {
		
		super.onSelected();
		
		// Skipped once the view is gone; otherwise the page is made visible again and the WebView
		// goes back to the start page if it had navigated away.
		if(views != null) {
			views.layout.setVisibility(View.VISIBLE);
			views.webView.setVisibility(View.VISIBLE);
			views.webView.scrollBy(0, 0);
			reload();
		
		    StackLog.v(TAG, String.format("onSelectThis: mainTabPosition: %d, categoryPosition: %d.", getCategory().getParentTab().ordinal(), getCategory().getPosition()));
		}
	}

	@Override
	public void onTabDuplicatingClicked(int mainTabPosition, int categoryPosition) {
		
		super.onTabDuplicatingClicked(mainTabPosition, categoryPosition);
		
		CategoryTab category = getCategory();
		// Only a repeat click on this fragment's own tab counts: for example, main tab ordinal 2
		// and category position 3 must both match this fragment's values.
		if (mainTabPosition == category.getParentTab().ordinal() && 
			categoryPosition == category.getPosition()) {

			onSelected();
			
			StackLog.v(TAG, "onTabDuplicatingClicked.");
		}
	}

	/**
	 * @brief 현재 페이지가 시작 페이지가 아니면 시작 페이지를 다시 불러옵니다.
	 * @return 다시 불러왔으면 true
	 */
	public boolean reload() {
		
		// Skipped when the WebView has no URL yet or already shows the start page, so re-selecting
		// the tab on the start page does not reload it.
		if(views != null && views.webView != null && views.webView.getUrl() != null && !views.webView.getUrl().equals("https://www.imagnet.com/mobile/themeshop")) {
			// Shows the overlay first; onPageFinished later sends 1 to hide it.
			handler.sendEmptyMessage(0);
			views.webView.loadUrl("https://www.imagnet.com/mobile/themeshop");
			return true;
		}
		
		return false;
	}
	
	/**
	 * @brief WebView 초기화 합니다.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		
		/* Set WebChromeClient, WebViewClient */
		views.webView.setWebChromeClient(new WebChromeClient());
		// This client keeps same-site links inside the WebView and drives the loading overlay.
		views.webView.setWebViewClient(new ImagnetWebViewClient());
		
		/* javascript bridge */
		views.webView.addJavascriptInterface(new JsBridge(), "android");
		
		views.webView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View arg0, int keyCode, KeyEvent event) {
				// Only key-down events are handled, so one back press acts once; the matching up
				// event falls through to return false.
				if(views.webView != null && (event.getAction() == KeyEvent.ACTION_DOWN)) {
					/* Back */
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						// Back order: close a visible permission page first, then walk WebView
						// history, and only at the first page finish the host activity.
						if (PermissionPageController.getInstance().isShowing()) {
							PermissionPageController.getInstance().hidePermissionPage();
						} else if(views.webView.canGoBack()) {
							views.webView.goBack();
						} else {
							Activity activity = getActivity();
							if(activity != null && !activity.isFinishing()) {
								activity.finish();
							}
						}
						// A back key-down is always consumed, even when the activity is already
						// finishing.
						return true;
					}				
				}
				return false;
			}
		});
		
		
		/* 스크롤 이벤트는 처리하지 않습니다. */
		((CustomWebView) views.webView).setOnScrollListener(new CustomWebView.OnScrollListener() {
			@Override
			public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
				
			}
		});
		
		/*
		 * @note Setting WebView
		 */
		WebSettings settings = views.webView.getSettings();
		// JavaScript must be on for the page to call the bridge methods below.
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(true);
		
		views.webView.loadUrl("https://www.imagnet.com/mobile/themeshop");
	}
	
	/**
	 * @class 자바스크립트 브릿지입니다.
	 * @brief ImagnetFragment 내부의 WebView에 Javascript Interface를 만들어 제공합니다.
	 */
	private class JsBridge {
		JsBridge () {
		}

		/**
		 * @brief 전달받은 scheme URL로 화면을 엽니다. 앱이 설치되어 있지 않으면 마켓 이동 다이얼로그를 띄웁니다.
		 * @param schemeUrl 열 scheme URL
		 */
        @JavascriptInterface
		public void Appcall(final String schemeUrl) {
        	
            // Each bridge method defers its work through a Handler post, then rechecks the
            // activity and input before acting.
            new Handler().post(new Runnable() {
				public void run() {
					
					final Activity activity = getActivity();
					// A blank or null scheme URL, or a missing or finishing activity, ends the
					// call with no effect.
					if(activity != null && !activity.isFinishing() && !StringUtil.isNullSpace(schemeUrl)) {
						try {
							/* If installed app */
		    				if(AppUtil.isInstalled(activity)) {
		    					Intent intent = new Intent(Intent.ACTION_VIEW);
		    					intent.setData(Uri.parse(schemeUrl));
		    					activity.startActivity(intent);
		    				}
		    				else {
		    					// The positive button opens the market through AppUtil.goMarket;
		    					// the negative button only dismisses the dialog.
		    					new AlertDialog.Builder(activity)
		    					.setMessage(R.string.store_imagnet_0007)
		    					.setPositiveButton(R.string.store_ok, new DialogInterface.OnClickListener() {
		    						public void onClick(DialogInterface dialog, int which) {
		    							AppUtil.goMarket(activity);
		    						}
		    					})
		    					.setNegativeButton(R.string.store_cancel, new DialogInterface.OnClickListener() {
		    						public void onClick(DialogInterface dialog, int which) {
		    						}
		    					}).show();    
		    				}
						}
                        catch (Exception e) {
							// A scheme no app can open makes startActivity throw; the error is
							// logged and nothing else happens.
							Logger2.e("", e);
                        }
					}
				}
			});
        }


        /**
         * @brief 배경화면을 설정하는 함수입니다.
         * @param imagePath 배경화면 URL
         */
        @JavascriptInterface
		public void settingWallpaper(final String imagePath) {
			
            new Handler().post(new Runnable() {
				public void run() {
					final Activity activity = getActivity();
					if(activity != null && !activity.isFinishing() && !StringUtil.isNullSpace(imagePath)) {
						// With write permission the wallpaper is set and, on success, the image is
						// downloaded and shared inside this posted runnable; without it the URL
						// waits in pendingUrl for onActivityResult.
						if(CompatibilitySupport.checkPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) { 
							if(ThemeWallpaperUtil.setWallpaper(activity,imagePath,handler))
								downloadAndShare(imagePath);
						}
						else {
							/**
							 * @note 권한을 얻은 뒤 사용할 URL을 기억합니다. 
							 */
							pendingUrl = imagePath;
							
							/**
							 * @note 권한 페이지는 UI 스레드에서 표시합니다.
							 */
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									PermissionPageController.getInstance().showPermissionPage(activity, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, true);
								}
							});
						}
					}
				}
			});
        }

		/**
		 * @brief 전달받은 링크를 텍스트 공유 선택 창으로 공유합니다.
		 * @param shareUrl
		 */
        @JavascriptInterface
		public void doShare(final String shareUrl) {
        	
            new Handler().post(new Runnable() {
				public void run() {
					
					final Activity activity = getActivity();
					if(activity != null && !activity.isFinishing() && !StringUtil.isNullSpace(shareUrl)) {
						try {
							// Text-only share: the URL travels as EXTRA_TEXT through a chooser,
							// started from the fragment rather than the activity.
							Intent intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, shareUrl);
							ImagnetFragment.this.startActivity(Intent.createChooser(intent, getString(R.string.store_imagnet_0005)));
						}
                        catch (Exception e) {
							Logger2.e("", e);
                        }
					}
				}
			});
        }
		
		/**
		 * @brief 해당 이미지를 다운로드 하는 함수입니다.
		 * @param downloadUrl
		 */
        @JavascriptInterface
		public void doDownload(final String downloadUrl) {
			
            new Handler().post(new Runnable() {
				public void run() {
					
					final Activity activity = getActivity();
					if(activity != null && !activity.isFinishing() && !StringUtil.isNullSpace(downloadUrl)) {
						try {
							// Same permission split as settingWallpaper: if granted, the cache
							// folder is made and ImageDownloadTask fetches the URL; otherwise the
							// URL waits in pendingUrl.
							if(CompatibilitySupport.checkPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
								 AppUtil.makeCacheFolder();
								 new ImageDownloadTask(activity).execute(downloadUrl);
								
							}
							else {
								/** @note 권한을 얻은 뒤 사용할 URL을 기억합니다. */
								pendingUrl = downloadUrl;
								
								/**
								 * @note 권한 페이지는 UI 스레드에서 표시합니다.
								 */
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										PermissionPageController.getInstance().showPermissionPage(activity, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, true, true);
									}
								});
							}
						}
						catch (Exception e) {
							Logger2.e("", e);
						}
					}
				}
			});
        }

        /**
         * @brief 마켓 링크를 넘겨받기 위한 함수입니다.<br>
         * 현재 마켓에 맞는 링크로 상세 화면을 엽니다.
         * @param gstoreUrl
         * @param tstoreUrl
         */
        @JavascriptInterface
        public void marketLink(final String gstoreUrl, final String tstoreUrl) {
        	
            new Handler().post(new Runnable() {
				public void run() {
					
					final Activity activity = getActivity();
					// Both store links must be non-blank, even though only one of them is used.
					if(activity != null && !activity.isFinishing() && !StringUtil.isNullSpace(gstoreUrl) && !StringUtil.isNullSpace(tstoreUrl)) {
						try {
			            	MarketType currentMarketType = MarketType.getCurrentMarket(activity);
			            	
			            	// For example, on GOOGLE_PLAY the gstoreUrl opens and on TSTORE the
			            	// tstoreUrl opens; any other market type does nothing.
			            	switch(currentMarketType) {
			            		case GOOGLE_PLAY: {
									MarketType.callMarketDetail(activity,gstoreUrl);
			            			break;
			            		}
			            			
			            		case TSTORE: {
									MarketType.callMarketDetail(activity,tstoreUrl);
			            			break;
			            		}

			            		default: {
			            			break;
			            		}
			            	}
						}
						catch (Exception e) {
							Logger2.e("", e);
						}
					}
				}
			});
        }

        /**
         * @brief 전달받은 링크를 외부 브라우저로 엽니다.
         * @param url
         */
        @JavascriptInterface
		public void browserLink(final String url) {
        	
            new Handler().post(new Runnable() {
				public void run() {
					
					final Activity activity = getActivity();
					if(activity != null && !activity.isFinishing() && !StringUtil.isNullSpace(url)) {
			    		try {
							Intent intent = new Intent (Intent.ACTION_VIEW);
							intent.setData(Uri.parse(url));
							// NEW_TASK starts the browser in its own task instead of stacking it
							// on the app's task.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							activity.startActivity(intent);
			    		}
                        catch (Exception e) {
							Logger2.e("", e);
                        }
					}
				}
			});
        }

	}
    
	/**
	 * @class 이미그넷 핸들러
	 * @brief 0: 로딩 시작, 1: 로딩 종료, 2: 배경화면 설정 후 공유
	 */
	private static class ImagnetHandler extends Handler {
		
		/**
		 * A weak reference keeps queued messages from holding a destroyed fragment; once it is
		 * cleared, the message is dropped.
		 */
		private WeakReference<ImagnetFragment> fragmentRef;
		
		public ImagnetHandler(ImagnetFragment fragment) {
			fragmentRef = new WeakReference<ImagnetFragment> (fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			ImagnetFragment fragment = fragmentRef.get();
			if(fragment != null) {
				// Every case, including 2, is ignored once views is null, so no background share
				// starts after onDestroyView.
				if(fragment.views != null && fragment.views.progressLayout != null) {
					switch (msg.what) {
					case 0: {
						/* 로딩 레이아웃을 표시합니다. */
						fragment.views.progressLayout.setVisibility(View.VISIBLE);
						break;
					}
					case 1: {
						/* 로딩 레이아웃을 숨깁니다. */
						fragment.views.progressLayout.setVisibility(View.GONE);
						break;
					}
					case WEBVIEW_HANDLER_SETTTING_WALLPAPER: {
						// instanceof already rejects null; any payload that is not a String is
						// dropped.
						if(msg.obj != null && msg.obj instanceof String) {
							fragment.downloadAndShareInBackground((String)msg.obj);
						}	
						break;
					}

					}
				}				
			}
		}
	}
	
	class ImagnetWebViewClient extends WebViewClient {

		/*
		 * @see android.webkit.WebViewClient#shouldOverrideUrlLoading(android.webkit.WebView, java.lang.String)
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			
			String host = Uri.parse(url).getHost();
			// A host stays inside only if it equals the site domain or ends with a dot plus that
			// domain. A subdomain passes; a host that merely ends in the same letters without the
			// dot does not, and a URL with no host goes to the system.
			if(host == null || !(host.equals("imagnet.com") || host.endsWith(".imagnet.com"))) {
				try {
					// A failure to find an app for the URL is only logged; true is returned either
					// way, so the WebView never loads an outside URL.
					view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
				catch (Exception e) {
					Logger2.e("", e);
				}
				return true;
			}
			
			// Same-site links are loaded here after the overlay is shown, and returning true stops
			// the WebView from loading them a second time.
			handler.sendEmptyMessage(0);
			view.loadUrl(url);
			
			return true;
		}

		/*
		 * @see android.webkit.WebViewClient#onPageFinished(android.webkit.WebView, java.lang.String)
		 */
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			
			// Hides the overlay after every finished page, including error pages.
			handler.sendEmptyMessage(1);
		}

		/*
		 * @see android.webkit.WebViewClient#onReceivedError(android.webkit.WebView, int, java.lang.String, java.lang.String)
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			
			// On a load error, both the WebView and the overlay are hidden, leaving the layout
			// blank until onSelected makes the WebView visible again.
			if(views != null) {
				views.webView.setVisibility(View.GONE);
				views.progressLayout.setVisibility(View.GONE);
			}
		}
	}

	private void downloadAndShareInBackground(final String url) {
		// Runs the blocking network and file work off the calling thread; the overlay still
		// changes only through handler messages.
		new Thread(new Runnable() {
			@Override
			public void run() {
				downloadAndShare(url);
			}
		}).start();
	}

	/**
	 * @brief 이미지를 내려받아 캐시 폴더에 저장한 뒤 공유 선택 창을 띄웁니다.
	 * @param url 이미지 URL
	 */
	private void downloadAndShare(String url) {

	    BufferedInputStream in = null;
	    FileOutputStream out = null;
	    InputStream bs = null;
	    
	    try {
	    	// Overlay on; the finally block always sends 1 to hide it, even after an error.
	    	handler.sendEmptyMessage(0);

			AppUtil.makeCacheFolder();
            OutOfMemoryError error = null;

            try {
                URL url2 = new URL(url);
                URLConnection conn = url2.openConnection();
                conn.connect();
                bs = conn.getInputStream();
                in = new BufferedInputStream(bs);

                // Decoding to a Bitmap and recompressing as JPEG at quality 100 saves a JPEG
                // whatever format the server sent. A stream that cannot be decoded yields null,
                // and the resulting NullPointerException from compress is logged by the outer
                // catch.
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                long tm = System.currentTimeMillis();
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                // The name uses the current millisecond time, e.g. tm 12345 gives
                // imagnet_12345.jpg in the cache folder, so repeated shares write separate files.
                File file = new File(Environment.getExternalStorageDirectory() + "/imagnet/cache" + "/imagnet_" + tm + ".jpg");
                file.createNewFile();

                out = new FileOutputStream(file);
                byte[] byteArray = stream.toByteArray();
                out.write(byteArray);

                /* Share image */
                Activity activity = getActivity();
                if (activity != null && !activity.isFinishing()) {
        			Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
        			// ACTION_ATTACH_DATA is limited to one fixed package, so the chooser lists
        			// only that package's handlers for the saved image.
        			intent.setPackage("com.cysanix.launcher");
                    intent.putExtra("mimeType", "image/jpg");
        			intent.setDataAndType(Uri.parse("file:///"+file.getAbsolutePath()), "image/jpg");
        			activity.startActivity(Intent.createChooser(intent, getString(R.string.store_imagnet_0002)));
                }

            }
            catch (OutOfMemoryError error1) {
                // OutOfMemoryError is not an Exception, so it needs its own catch; it is kept here
                // and logged as a warning below.
                error = error1;
            }

            if (error != null) {
                LauncherLog.w(TAG, "Failed to create bitmap ", error);
            }

        }
        catch (Exception e) {
        	Logger2.e("", e);
        }
        finally {
        	// The hide message goes first, so a failing close cannot prevent it; close failures
        	// are then ignored.
        	handler.sendEmptyMessage(1);
            try {
            	if(out != null) {
            		out.close();
            	}
                if(in != null) {
                	in.close();
                }
                if(bs != null) {
                	bs.close();
                }
            } catch (Exception e) {
            	/*Ignore*/
            }
        }
	    	
	}


	
}
