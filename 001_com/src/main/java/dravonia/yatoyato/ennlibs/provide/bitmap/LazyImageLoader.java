/*
 * Holds deferred drawing works and starts them only once their view is on screen. offer() tags
 * each DrawingViewWork with its file URL and queues it. Each load() call walks the queue and drops
 * works that were already drawn or whose view has been collected. It passes visible ones to the
 * loading listener and then drops them too, while works whose view is not visible stay queued for
 * a later load().
 */
package dravonia.yatoyato.ennlibs.provide.bitmap;

import android.graphics.Rect;
import android.view.View;

import dravonia.yatoyato.ennlibs.core.log.StackLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * <p>
 * ImageViewへのビットマップの遅延ロードを行うクラスです。
 * </p>
 */
public class LazyImageLoader {
	
	private static final String TAG = LazyImageLoader.class.getSimpleName();
	
	/**
	 * Scratch rectangle that getGlobalVisibleRect fills in; only the boolean result of that call
	 * is used.
	 */
	private static final Rect NULL_RECT = new Rect();
	private static final OnImageLoadingListener NULL_ON_IMAGE_LOADING_LISTENER
		= new OnImageLoadingListener() {
		
		@Override
		public void onLoadingImage(String fileUrl, DrawingViewWork work) {
			// NOP
		}
	};
	
	/**
	 * {@link CopyOnWriteArrayList}はイテレーター操作中にリスト内のインスタンスが抜き取られても
	 * ConcurrentModificationExceptionを吐かず、スレッドセーフです。
	 */
	private List<DrawingViewWork> mLazyDrawingWorkList = new CopyOnWriteArrayList<DrawingViewWork>();
	private OnImageLoadingListener mLoadingListener = NULL_ON_IMAGE_LOADING_LISTENER;
	
	public interface OnImageLoadingListener {
		void onLoadingImage(String fileUrl, DrawingViewWork work);
	}
	
	public LazyImageLoader() { }
	
	public void onLoading(String fileUrl, DrawingViewWork work) {
		// The listener receives the URL stored as the work's tag by offer(), not the fileUrl
		// argument.
		mLoadingListener.onLoadingImage(work.getTag(), work);
		StackLog.v(TAG, "fileUrl: " + work.getTag());
	}
	
	/**
	 * 待機列のビューをチェックして、可視範囲にある場合はタスクを起動します。
	 * 起動したもの、描画済みのもの、ビューが開放されたものは待機列から削除します。
	 */
	public void load() {
		// 待機列のインスタンスを総当たり
		for(DrawingViewWork work : mLazyDrawingWorkList) {
			View view = work.getView();
			// 描画済みの場合
			if(work.getDrawingMillis() > 0L) {
				// 待機列から削除
				mLazyDrawingWorkList.remove(work);
			// ビューが開放された場合
			} else if(view == null) {
				// 待機列から削除
				mLazyDrawingWorkList.remove(work);
			// 可視半径内のビューかどうかチェック
			} else if(view.getGlobalVisibleRect(NULL_RECT)) {
				// タスクを起動
				onLoading(work.getTag(), work);
				// 待機列から削除
				mLazyDrawingWorkList.remove(work);
			}
		}
	}
	
	/**
	 * 第2引数の描画非同期タスクを待機列にリストアップします。
	 */
	public void offer(String fileUrl, DrawingViewWork work) {
		// load() reads the URL back from this tag, so it must be set before the work is queued.
		work.setTag(fileUrl);
		// 待機列にエントリーを追加
		mLazyDrawingWorkList.add(work);
	}
	
	public void clear() {
		mLazyDrawingWorkList.clear();
	}

	public void setOnImageLoadingListener(OnImageLoadingListener listener){
		mLoadingListener = listener;
	}
	
}
