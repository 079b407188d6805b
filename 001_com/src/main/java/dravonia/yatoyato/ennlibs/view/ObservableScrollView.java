package dravonia.yatoyato.ennlibs.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A {@link ScrollView} that allows a delegate to be notified when a scroll event has stopped.
 */
public class ObservableScrollView extends ScrollView {

	// Final static field
	private static final String TAG = ObservableScrollView.class.getSimpleName();
	/**
	 * Milliseconds without a scroll change before the stop is reported.
	 */
	private static final long TIMEOUT_MESSAGE_DELAY	= 100;

	// Null object pattern
	private static final OnScrollChangeListener NULL_ON_SCROLL_CHANGED_LISTENER = new OnScrollChangeListener() {
		@Override public void onScrollStopped(int l, int t) { }
		@Override public void onScrollChanged(int l, int t, int oldl, int oldt) { }
	};

	// Instance field
	private Handler mHandler;
	private OnScrollChangeListener mListener;

	public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public ObservableScrollView(Context context) {
		super(context);
		initialize();
	}

	protected void initialize()
	{
		// Initialize handler that notifies the scroll stop.
		mHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				// arg1 and arg2 carry the last l and t that were scheduled.
				mListener.onScrollStopped(msg.arg1, msg.arg2);
			}
		};

		// Initialize no opearation listener.
		mListener = NULL_ON_SCROLL_CHANGED_LISTENER;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt)
	{
		super.onScrollChanged(l, t, oldl, oldt);

		// Notify finished scroll event after TIMEOUT_MESSAGE_DELAY msec.
		mHandler.removeMessages(0);
		mHandler.sendMessageDelayed(mHandler.obtainMessage(0, l, t), TIMEOUT_MESSAGE_DELAY);

		// Notify scroll event.
		mListener.onScrollChanged(l, t, oldl, oldt);
	}

	public void setOnScrollChangeListener(OnScrollChangeListener listener)
	{
		// A null listener is replaced by the no-op listener.
		mListener = listener != null ? listener : NULL_ON_SCROLL_CHANGED_LISTENER;
	}

	/**
	 * On scroll change listener.
	 */
	public interface OnScrollChangeListener
	{
		/**
		 * Called when scroll view has stopped scroll changing.
		 * @param l
		 * @param t
		 */
		public void onScrollStopped(int l, int t);

		/**
		 * Called when scroll state changing.
		 * @param l
		 * @param t
		 * @param oldl
		 * @param oldt
		 */
		public void onScrollChanged(int l, int t, int oldl, int oldt);
	}
}
