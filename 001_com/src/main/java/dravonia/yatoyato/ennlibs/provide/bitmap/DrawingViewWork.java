package dravonia.yatoyato.ennlibs.provide.bitmap;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;

import dravonia.yatoyato.ennlibs.core.log.StackLog;

import java.lang.ref.WeakReference;

/**
 * <p>
 * A instance of this class knows a {@link Bitmap} drawing info.
 * And you call {@link #process(Bitmap)} if you want to drawing the bitmap with a {@link View}.
 * Your call to <code>#process(Bitmap)</code> will work a call to {@link BitmapAttachable#onAttachBitmap(Bitmap, View)}.
 * This method describes a process of how to draw a bitmap with the view.
 * {@link #BITMAP_ATTACHABLE_DEFAULT_FOR_IMAGE_VIEW} is a default style.
 * It will call {@link ImageView#setImageBitmap(Bitmap)} of given view.
 * </p>
 *
 * <p>
 * If you need to customize how to draw a bitmap on a view,
 * you have to give an instance of {@link BitmapAttachable} implementation class as a callback function.
 * </p>
 *
 * <p>
 * When a new instance is created for a view, the pending work previously created for the same view is cleared.
 * </p>
 *
 * @see #process(Bitmap)
 */
public class DrawingViewWork implements Comparable<DrawingViewWork> {

	private static final String TAG = DrawingViewWork.class.getSimpleName();

	private static final long TIMEOUT_DURATION_MILLIS_BITMAP_TRANSITION = 200L;
	/**
	 * Unused in this class; fades from transparent to the bitmap over
	 * TIMEOUT_DURATION_MILLIS_BITMAP_TRANSITION (200 ms).
	 */
	private static final BitmapAttachable BITMAP_ATTACHABLE_DEFAULT = new BitmapAttachable() {
		
		@Override
		public void onAttachBitmap(Bitmap bitmap, View view) {
			TransitionDrawable drawable = new TransitionDrawable(new Drawable[]{
					new ColorDrawable(android.R.color.transparent),
					new BitmapDrawable(view.getResources(), bitmap)});
			((ImageView)view).setImageDrawable(drawable);
			drawable.startTransition((int)TIMEOUT_DURATION_MILLIS_BITMAP_TRANSITION);
		}
	};

	/**
	 * Used by the single-argument constructor and by clear(). A view that is not an ImageView only
	 * gets a warning logged and nothing is drawn.
	 */
	private static final BitmapAttachable BITMAP_ATTACHABLE_DEFAULT_FOR_IMAGE_VIEW = new BitmapAttachable() {
		
		@Override
		public void onAttachBitmap(Bitmap bitmap, View view) {
			try {
				((ImageView)view).setImageBitmap(bitmap);
			} catch (ClassCastException e) {
				StackLog.w(TAG, "The view is not image view. You must override this method you like to.");
			}
		}
	};

	/**
	 * Keyed by view hashCode, so each view holds at most one pending work. A newer work for the
	 * same view displaces and clears the older one.
	 */
	private static SparseArray<DrawingViewWork> sPendingWorkMap = new SparseArray<DrawingViewWork>();

	private long mBirthMillis = System.currentTimeMillis();
	private long mDrawingMillis = -1;
	private WeakReference<View> mViewWeakRef;
	private BitmapAttachable mAttachable;
	private String mTag = null;
	
	public static interface BitmapAttachable {
		void onAttachBitmap(Bitmap bitmap, View view);
	}

	/**
	 * The view must be non-null here, or hashCode() throws. The old work is looked up before this
	 * one takes its slot, then cleared, so its later process() draws nothing.
	 */
	private void initialize() {
		View view = mViewWeakRef.get();
		int viewHash = view.hashCode();
		DrawingViewWork work = sPendingWorkMap.get(viewHash);
		sPendingWorkMap.delete(viewHash);
		sPendingWorkMap.put(viewHash, this);

		if (work != null) {
			work.clear();
		}
	}

	public DrawingViewWork(View view) {
		this(view, BITMAP_ATTACHABLE_DEFAULT_FOR_IMAGE_VIEW);
	}

	public DrawingViewWork(View view, BitmapAttachable attachable) {
		mViewWeakRef = new WeakReference<View>(view);
		mAttachable = attachable;
		initialize();
	}

	/**
	 * ジョブの生成時刻(birth-millis)の順に比較します。
	 */
	@Override
	public int compareTo(DrawingViewWork another) {
		// Cleared works have birth -1 and sort first. In a ConcurrentSkipListSet, two works born
		// in the same millisecond compare equal, so only one of them is kept.
		return Long.compare(mBirthMillis, another.mBirthMillis);
	}

	/**
	 * 該当するビューへの描画イベントを實行します。
	 * @param bitmap 描画対象のビットマップ
	 */
	public void process(final Bitmap bitmap) {
		// Does nothing once the view is collected or the work is cleared. The view's context must
		// be an Activity, or the cast throws.
		final View view = mViewWeakRef.get();

		if (view != null) {
			((Activity)view.getContext()).runOnUiThread(
					new Runnable(){
						@Override
						public void run() {
							if (mViewWeakRef.get() != view) return;
							onAttach(bitmap, view);
						}
					});
		}
	}
	
	public void onAttach(final Bitmap bitmap, final View view) {
		// Set before attaching. LazyImageLoader treats any value above 0 as already drawn.
		mDrawingMillis = System.currentTimeMillis();
		mAttachable.onAttachBitmap(bitmap, view);
	}

	/**
	 * Every registered work is cleared first, so a process() call still queued for any of them
	 * becomes a no-op.
	 */
	public static void clearPendingWork() {
		final int size = sPendingWorkMap.size();
		for(int i = 0; i < size; i++) {
			DrawingViewWork work = sPendingWorkMap.valueAt(i);
			work.clear();
		}
		sPendingWorkMap.clear();
	}

	/**
	 * Afterwards process() does nothing, isEmpty() is true and isSameView() is false.
	 */
	public void clear() {
		mBirthMillis = -1L;
		mViewWeakRef.clear();
		mAttachable = BITMAP_ATTACHABLE_DEFAULT_FOR_IMAGE_VIEW;
	}

	public boolean isEmpty(){
		return mViewWeakRef.get() == null;
	}

	/**
	 * {@link View#equals(Object)}のチェック結果を返します。
	 */
	public boolean isSameView(DrawingViewWork work) {
		View workView = mViewWeakRef.get();
		if(workView == null) return false;
		return workView.equals(work.getView());
	}

	/**
	 * birth-millisの値をチェックして、より優れた優先順位かどうかを返します。
	 * @param work
	 * @return trueの場合、該当するビルド順序が後でした
	 */
	public boolean isHigherPriority(DrawingViewWork work) {
		// A later birth wins. A cleared work (-1) is never higher than a live one.
		return mBirthMillis > work.mBirthMillis;
	}

	public long getBirthMillis() {
		return mBirthMillis;
	}

	public long getDrawingMillis() {
		return mDrawingMillis;
	}

	public View getView() {
		return mViewWeakRef.get();
	}

	String getTag() {
		return mTag;
	}

	void setTag(String tag) {
		mTag = tag;
	}

}
