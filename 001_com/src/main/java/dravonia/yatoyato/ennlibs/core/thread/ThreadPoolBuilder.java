/*
 * Creates ThreadPoolExecutor instances whose tasks wait in an unbounded LinkedBlockingQueue, and
 * holds one shared pool built from the default values. A builder starts with the defaults, its
 * setters overwrite them, and newThreadPool reads them to build a fresh pool and queue on each
 * call. When a pool rejects a task, its handler offers the task to that executor's queue again and
 * waits up to the re-offer timeout. Exceptions from that offer are only logged through StackLog.
 */
package dravonia.yatoyato.ennlibs.core.thread;

import dravonia.yatoyato.ennlibs.core.log.StackLog;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolBuilder {
	private static final String TAG = ThreadPoolBuilder.class.getSimpleName();

	// ThreadPoolのデフォルトのコアストック数。
    // CPUコア数の2倍
	public static final int SIZE_CORE_THREAD_POOL_DEFAULT = Runtime.getRuntime().availableProcessors() * 2;
	// ThreadPoolのデフォルトの最大保持数。
    // コアストック数の4倍
	public static final int SIZE_MAXIMUM_THREAD_POOL_DEFAULT = SIZE_CORE_THREAD_POOL_DEFAULT * 4;
	// スレッドの待機タイムアウト時間のデフォルト時間64秒。
	public static final long TIMEOUT_KEEP_ALIVE_EXTRA_THREAD_IN_THREAD_POOL_DEFAULT = 64000L;
	// 拒否されたスレッドをQueueに再offerする際のデフォルト待機時間4秒。
	public static final long TIMEOUT_REOFFER_READY_THREAD_TO_THREAD_POOL_DEFAULT = 4000L;
	// デフォルトの時間単位はミリ秒。
	public static final TimeUnit TIMEUNIT_TIMEOUT_THREAD_POOL_DEFAULT = TimeUnit.MILLISECONDS;

	/**
	 * Built once at class load and returned by every getStableThreadPool call; with 4 processors
	 * it keeps 8 core threads, allows 32, and lets extra threads idle 64 seconds before they end.
	 */
	private static final ThreadPoolExecutor sStableThreadPool = new ThreadPoolExecutor(
			SIZE_CORE_THREAD_POOL_DEFAULT,
			SIZE_MAXIMUM_THREAD_POOL_DEFAULT,
			TIMEOUT_KEEP_ALIVE_EXTRA_THREAD_IN_THREAD_POOL_DEFAULT,
			TIMEUNIT_TIMEOUT_THREAD_POOL_DEFAULT,
			new LinkedBlockingQueue<Runnable>(),
			new RejectedExecutionHandler() {
				// 拒否されたタスクを一定時間待ってQueueに再offerする。
				@Override
				public void rejectedExecution(Runnable task, ThreadPoolExecutor executor) {
					try {
						// If no space frees up within 4 seconds, offer returns false and the task
						// is not queued; the submitter gets no exception.
						executor.getQueue().offer(
								task,
								TIMEOUT_REOFFER_READY_THREAD_TO_THREAD_POOL_DEFAULT,
								TIMEUNIT_TIMEOUT_THREAD_POOL_DEFAULT);
					} catch (InterruptedException e) {
						StackLog.e(TAG, e);
					} catch (ClassCastException e) {
						StackLog.e(TAG, e);
					} catch (NullPointerException e) {
						StackLog.e(TAG, e);
					} catch (IllegalArgumentException e) {
						StackLog.e(TAG, e);
					}
				}
			});

	public static ThreadPoolExecutor getStableThreadPool() {
		return sStableThreadPool;
	}

	private int mCorePoolSize;
	private int mMaximumPoolSize;
	private long mKeepAliveTimeOut;
	private long mReofferThreadTimeOut;
	private TimeUnit mKeepAliveTimeUnit, mReofferThreadTimeUnit;

	public ThreadPoolBuilder() {
		mCorePoolSize = SIZE_CORE_THREAD_POOL_DEFAULT;
		mMaximumPoolSize = SIZE_MAXIMUM_THREAD_POOL_DEFAULT;
		mKeepAliveTimeOut = TIMEOUT_KEEP_ALIVE_EXTRA_THREAD_IN_THREAD_POOL_DEFAULT;
		mReofferThreadTimeOut = TIMEOUT_REOFFER_READY_THREAD_TO_THREAD_POOL_DEFAULT;
		mKeepAliveTimeUnit = TIMEUNIT_TIMEOUT_THREAD_POOL_DEFAULT;
		mReofferThreadTimeUnit = TIMEUNIT_TIMEOUT_THREAD_POOL_DEFAULT;
	}

	/**
	 * Sizes and keep-alive are read now, so later setters do not change this pool; the
	 * ThreadPoolExecutor constructor throws IllegalArgumentException here if core is negative,
	 * maximum is not positive or below core, or keep-alive is negative.
	 */
	public ThreadPoolExecutor newThreadPool() {
		return new ThreadPoolExecutor(
				mCorePoolSize,
				mMaximumPoolSize,
				mKeepAliveTimeOut,
				mKeepAliveTimeUnit,
				new LinkedBlockingQueue<Runnable>(),
				new RejectedExecutionHandler() {
					@Override
					public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
						// After shutdown a submission fails at once with an exception to the
						// submitter instead of being queued.
						if (executor.isShutdown()) {
							throw new RejectedExecutionException("Executor has been shut down");
						}
						try {
							// The timeout fields are read from the builder at rejection time, so
							// setQueueReofferTimeout also changes the wait of pools this builder
							// already made.
							executor.getQueue().offer(r, mReofferThreadTimeOut, mReofferThreadTimeUnit);
						} catch (InterruptedException e) {
							StackLog.e(TAG, e);
						} catch (ClassCastException e) {
							StackLog.e(TAG, e);
						} catch (NullPointerException e) {
							StackLog.e(TAG, e);
						} catch (IllegalArgumentException e) {
							StackLog.e(TAG, e);
						}
					}
				});
	}

	public int getCorePoolSize() {
		return mCorePoolSize;
	}

	public int getMaximumPoolSize() {
		return mMaximumPoolSize;
	}

	/**
	 * Conversion truncates: the default 64000 ms reads as 64 in SECONDS and 1 in MINUTES.
	 */
	public long getKeepAliveTimeout(TimeUnit unit) {
		return unit.convert(mKeepAliveTimeOut, mKeepAliveTimeUnit);
	}

	public long getReofferThreadTimeout(TimeUnit unit) {
		return unit.convert(mReofferThreadTimeOut, mReofferThreadTimeUnit);
	}

	public void setCorePoolSize(int pCorePoolSize) {
		mCorePoolSize = pCorePoolSize;
	}

	public void setMaximumPoolSize(int pMaximumPoolSize) {
		mMaximumPoolSize = pMaximumPoolSize;
	}

	public void setKeepAliveTimeout(long pKeepAliveTimeout, TimeUnit pTimeUnit) {
		mKeepAliveTimeOut = pKeepAliveTimeout;
		mKeepAliveTimeUnit = pTimeUnit;
	}

	public void setQueueReofferTimeout(long pReofferTimeout, TimeUnit pTimeUnit) {
		mReofferThreadTimeOut = pReofferTimeout;
		mReofferThreadTimeUnit = pTimeUnit;
	}

}
