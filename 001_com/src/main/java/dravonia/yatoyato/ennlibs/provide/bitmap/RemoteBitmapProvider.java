/*
 * Connects a bitmap cache manager to remote downloads and to the views waiting for each image.
 * requestBitmap(uri, work) records the work in a per-uri pending set and asks the cache manager
 * for the uri. The cache manager answers through the listener registered in initialize(): a hit
 * goes to onCaptureBitmap, a page fault starts a RemoteBitmapRequest, and a failure goes to
 * onMissBitmap. A finished download is cached and then dispatched the same way as a hit. Dispatch
 * hands the bitmap to every pending work for the uri, notifies receive listeners once per view and
 * once more with a null view, then forgets the uri.
 */
package dravonia.yatoyato.ennlibs.provide.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import dravonia.yatoyato.ennlibs.cache.BitmapCacheManager;
import dravonia.yatoyato.ennlibs.core.log.StackLog;
import dravonia.yatoyato.ennlibs.core.request.Request;
import dravonia.yatoyato.ennlibs.core.request.Requester;
import dravonia.yatoyato.ennlibs.util.ResourceUtils;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 
 * <p>
 * リモートストレージから非同期的にビットマップを取り寄せるクラスです。
 * キャッシュの取得から画面上への描画までパッケージングされています。
 * <p>
 * 
 * <p>
 * このプロバイダークラスは、指定されたUriに対してリクエストを起動し、
 * 取得したビットマップをキャッシュします。キャッシュが見つからなかった場合はリモートにリクエストし、
 * 取得に失敗したとき、BitmapCacheManagerからOnCachingResultListener#onFailed()が呼び出されます。
 * </p>
 * 
 * @see dravonia.yatoyato.ennlibs.cache.BitmapCacheManager
 * @see dravonia.yatoyato.ennlibs.cache.BitmapCacheManager.OnCachingResultListener
 */
public class RemoteBitmapProvider {
	
	private static final String TAG = RemoteBitmapProvider.class.getSimpleName();
	
	/** ビットマップストリーム展開のためのデフォルトバッファーサイズ */
	public static final int SIZE_BUFFER_DEFAULT = Runtime.getRuntime().availableProcessors() * 1024 * 4;
	/**
	 * Empty set used in place of a missing map entry so the dispatch loops and clear() run without
	 * null checks; nothing in the shown code adds to it.
	 */
	private static final Set<DrawingViewWork> NULL_BITMAP_WORKER_SET = new ConcurrentSkipListSet<DrawingViewWork>();
	
	/**
	 * Maps each uri to the works waiting for it; an entry lives from requestBitmap(uri, work)
	 * until the bitmap is dispatched or the load fails.
	 */
	private Map<String, Set<DrawingViewWork>> mPendingWorkMap;
	private BitmapCacheManager mCacheManager;
	private int mBufferSize;
	private BitmapFactory.Options mBitmapOptions;
	private Requester<Bitmap> mBitmapRequester;
	private List<OnBitmapReceiveListener> mReceiveListenerList;
	private WeakReference<Context> mContextWeakRef;
	
	public static interface OnBitmapReceiveListener {
		void onBitmapReceived(String uri, Bitmap bitmap, View view);
		void onBitmapReceivingFailed(String uri, View view, Throwable e);
	}
	
	public RemoteBitmapProvider(BitmapCacheManager cacheManager, Context context) {
		this(cacheManager, context, SIZE_BUFFER_DEFAULT, new BitmapFactory.Options());
	}
	
	public RemoteBitmapProvider(BitmapCacheManager cacheManager, Context context,
			int bufferSize, BitmapFactory.Options options) {
		mBufferSize = bufferSize;
		mCacheManager = cacheManager;
		mContextWeakRef = new WeakReference<Context>(context);
		mBitmapOptions = options;
		initialize();
	}
	
	/**
	 * Must run after mCacheManager is assigned because it registers this provider's callbacks on
	 * it; the requester's result listener feeds finished downloads back into the same dispatch
	 * path.
	 */
	private void initialize() {
		mPendingWorkMap = new ConcurrentSkipListMap<String, Set<DrawingViewWork>>();
		mBitmapRequester = new Requester<Bitmap>();
		mReceiveListenerList = new CopyOnWriteArrayList<OnBitmapReceiveListener>();
		
		mCacheManager.addOnCachingResultListener(
				new BitmapCacheManager.OnCachingResultListener() {
					
					@Override
					public void onCaptured(String uri, Bitmap bitmap) {
						onCaptureBitmap(uri, bitmap);
					}
					
					@Override
					public void onPageFault(String uri) {
						// A cache miss becomes a network request whose outcome arrives later in
						// OnBitmapRequestResultListener.
						requestRemoteBitmap(uri);
					}
					
					@Override
					public void onFailed(String uri, Throwable e) {
						onMissBitmap(uri, e);
					}
				});
		
		mBitmapRequester.setOnResultListener(new OnBitmapRequestResultListener());
	}
	
	private void onCaptureBitmap(String uri, Bitmap bitmap) {
		Set<DrawingViewWork> workList = mPendingWorkMap.get(uri);
		if(workList == null) workList = NULL_BITMAP_WORKER_SET;
		for(DrawingViewWork work : workList) {
			work.process(bitmap);
			onBitmapReceived(uri, bitmap, work.getView());
		}
		// One extra notification with a null view, sent even when no work was pending, so
		// listeners hear about the uri itself.
		onBitmapReceived(uri, bitmap, null);
		// Emptying the set and then removing the key means a later request for the same uri starts
		// a fresh set instead of reusing one already dispatched.
		workList.clear();
		mPendingWorkMap.remove(uri);
	}
	
	private void onMissBitmap(String uri, Throwable cause) {
		Set<DrawingViewWork> workList = mPendingWorkMap.get(uri);
		if(workList == null) workList = NULL_BITMAP_WORKER_SET;
		for(DrawingViewWork work : workList) onBitmapReceivingFailed(uri, work.getView(), cause);
		// Failure mirrors success: one call per pending view, then one with a null view, then the
		// uri is forgotten.
		onBitmapReceivingFailed(uri, null, cause);
		workList.clear();
		mPendingWorkMap.remove(uri);
	}

	/**
	 * ビットマップの取り寄せが終わったときに呼び出されます。
	 */
	public void onBitmapReceived(String uri, Bitmap bitmap, View view) {
		// The copy-on-write list iterates over a snapshot, so listeners added or removed during a
		// callback do not affect this pass.
		for(OnBitmapReceiveListener listener : mReceiveListenerList) listener.onBitmapReceived(uri, bitmap, view);
	}
	
	/**
	 * ビットマップの取り寄せが失敗したときに呼び出されます。
	 * {@link Throwable}には失敗の原因となった例外がセットされます。
	 */
	public void onBitmapReceivingFailed(String uri, View view, Throwable cause) {
		for(OnBitmapReceiveListener listener : mReceiveListenerList) listener.onBitmapReceivingFailed(uri, view, cause);
	}
	
	/**
	 * 指定されたUriから呼び出されたメモリビットマップキャッシュを取得します。
	 * もし該当するキャッシュがメモリ上に見つからなかったら、このメソッドはnullを返します。
	 * @param uri 呼び出されたいキャッシュにつけられたUri
	 * @return 該当するキャッシュが見つかった場合はビットマップ、見つからなかった場合はnull
	 */
	public Bitmap getMemoryBitmap(String uri) {
		return mCacheManager.getMemoryBitmap(uri);
	}
	
	/**
	 * 指定されたUriから呼び出されたメモリキャッシュを取得します。
	 * もし該当するキャッシュがメモリ上に見つからなかったら、このメソッドはnullを返します。
	 * このメソッドは{@link Drawable}インスタンスを返します。{@link ImageView}にセットして、
	 * ストリームから直接的に画像をセットしたいときに使用して下さい。
	 * @param uri 呼び出されたいキャッシュにつけられたUri
	 * @return 該当するキャッシュが見つかった場合はdrawableリソース、見つからなかった場合はnull
	 */
	public Drawable getMemoryDrawable(String uri) {
		// Yields null once the context has been collected; otherwise a null memory bitmap is
		// passed on to convertToDrawable as is.
		if(mContextWeakRef.get() == null) return null;
		return ResourceUtils.convertToDrawable(mContextWeakRef.get(), getMemoryBitmap(uri));
	}
	
	/**
	 * 指定されたUriに対応する{@link Bitmap}の取得を試みます。
	 * メモリキャッシュに無い場合はキャッシュマネージャーにリクエストします。
	 * @param uri リモート上に実際に存在していると楽観視される、画像が置かれている位置
	 * @return 該当するビットマップ
	 */
	public Bitmap getMemoryBitmapOrRequest(String uri) {
		 return mCacheManager.getMemoryBitmapOrRequest(uri);
	}
	
	/**
	 * 指定されたUriに対応する{@link Drawable}の取得を試みます。
	 * このメソッドは{@link Drawable}インスタンスを返します。{@link ImageView}にセットして、
	 * ストリームから直接的に画像をセットしたいときに使用して下さい。
	 * @param uri リモート上に実際に存在していると楽観視される、画像が置かれている位置
	 * @return 該当するドローアブル
	 */
	public Drawable getMemoryDrawableOrRequest(String uri) {
		Context context = mContextWeakRef.get();
		if(context == null) return null;
		return ResourceUtils.convertToDrawable(context, getMemoryBitmapOrRequest(uri));
	}
	
	/**
	 * 配列された画像URLのビットマップをキャッシュマネージャーにリクエストします。
	 * @param uris 画像URL
	 */
	public int requestBitmap(String... uris) {
		return mCacheManager.requestBitmap(uris);
	}
	
	/**
	 * 画像の配置されたURL、そして、画像配置先のビューを提供して、ビューに対する画像ダウンロード処理を行います。
	 */
	public void requestBitmap(String uri, DrawingViewWork work) {
		// A null or empty uri is only logged; the work is not registered and no request is made.
		if(TextUtils.isEmpty(uri)) StackLog.w(TAG, "The file uri is null.");
		else {
			Set<DrawingViewWork> works = mPendingWorkMap.get(uri);
			// The set keeps arrival order and compares by equals, so works born in the same
			// millisecond are all kept.
			if(works == null) works = new CopyOnWriteArraySet<DrawingViewWork>();
			works.add(work);

			// Putting back a set that already existed leaves the map unchanged; the work is added
			// before the request so an answer arriving during requestBitmap(uri) still finds it.
			mPendingWorkMap.put(uri, works);
			// Resolves to the varargs overload, which hands the uri to the cache manager.
			requestBitmap(uri);
		}
	}
	
	/**
	 * 画像の配置されたURL、そして、画像配置先のビューを提供して、ビューに対する画像ダウンロード処理を行います。
	 * @param uri 画像が存在するであろう、画像配置先URL
	 * @param view 画像を適用させるimage view
	 */
	public void requestBitmap(String uri, ImageView view) {
		// Uses the default attachable, which calls setImageBitmap; creating the work also clears
		// any earlier DrawingViewWork registered for the same view.
		requestBitmap(uri, new DrawingViewWork(view));
	}
	
	private void requestRemoteBitmap(String... uris) {
		for(String uri : uris) {
			// Each uri gets its own request, all sharing this provider's buffer size and the same
			// BitmapFactory.Options instance.
			RemoteBitmapRequest task
				= new RemoteBitmapRequest(uri, mBufferSize, mBitmapOptions);
			mBitmapRequester.request(task);
		}
	}
	
	/**
	 * キャッシュマネージャーにビットマップをキャッシュします。
	 */
	private void cacheBitmap(String uri, Bitmap bitmap) {
		mCacheManager.cacheBitmap(uri, bitmap);
	}
	
	public void clearCache() {
		mCacheManager.clearCache();
	}

	public void addOnBitmapReceiveListener(OnBitmapReceiveListener listener){
		// A listener already present is not added again, so it is not notified twice per event.
		if(!mReceiveListenerList.contains(listener)) mReceiveListenerList.add(listener);
	}
	public void removeOnBitmapReceiveListener(OnBitmapReceiveListener listener){
		mReceiveListenerList.remove(listener);
	}
	
	private class OnBitmapRequestResultListener implements Requester.OnResultListener<Bitmap> {
		private final String TAG = RemoteBitmapProvider.TAG
				+ '.'
				+ OnBitmapRequestResultListener.class.getSimpleName();

		@Override
		public void onRequestCompleted(Bitmap bitmap, Request<Bitmap> request) {
			// A null result is routed to the failure path so pending works and listeners get
			// onBitmapReceivingFailed.
			if(bitmap == null) {
				onRequestFailed(new NullPointerException("Received bitmap is null."), request);
			} else {
				String uri = request.getTag();
				// The bitmap is handed to the cache manager before it is dispatched to the waiting
				// views.
				cacheBitmap(uri, bitmap);
				onCaptureBitmap(uri, bitmap);
				StackLog.v(TAG, "url: " + uri);
			}
		}

		@Override
		public void onRequestCancelled(Request<Bitmap> request) {
			// Cancellation is only logged; works pending for this uri stay in the map until a
			// later capture or failure for it.
			String uri = request.getTag();
			StackLog.v(TAG, "url: " + uri);
		}

		@Override
		public void onRequestFailed(Throwable e, Request<Bitmap> request) {
			String uri = request.getTag();
			onMissBitmap(uri, e);
			StackLog.w(TAG, e.toString() + ", url: " + uri);
		}
	}
	
}
