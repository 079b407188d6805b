/*
 * Keeps a bounded queue of reusable messages, 256 by default, with half of that made up front.
 * Obtaining waits up to the timeout, 100 ms by default, for a free message, and makes a new one
 * when none arrives. Recycling clears a message and offers it back, waiting the same timeout for
 * room. The timeout is read in milliseconds for both calls.
 */
package dravonia.yatoyato.ennlibs.core.message;

import dravonia.yatoyato.ennlibs.core.log.StackLog;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

class ObserveMessagePool
{
    private static final String TAG = ObserveMessagePool.class.getSimpleName();

    public static final int SIZE_MESSAGE_POOL_DEFAULT         = 256;
    public static final long TIMEOUT_MESSAGE_POOL_WAITING_DEFAULT = 100;

    private int mMessagePoolSize;
    private long mMessagePoolWaitingTimeOut;
    private LinkedBlockingQueue<ObserveMessage> mCoreMessagePool;

    public ObserveMessagePool()
    {
        this(SIZE_MESSAGE_POOL_DEFAULT, TIMEOUT_MESSAGE_POOL_WAITING_DEFAULT);
    }

    public ObserveMessagePool(int size)
    {
        this(size, TIMEOUT_MESSAGE_POOL_WAITING_DEFAULT);
    }

    public ObserveMessagePool(long timeOutTime)
    {
        this(SIZE_MESSAGE_POOL_DEFAULT, timeOutTime);
    }

    public ObserveMessagePool(int size, long timeOutTime)
    {
        mMessagePoolSize = size;
        mMessagePoolWaitingTimeOut = timeOutTime;

        initialize();
    }

    private void initialize()
    {
        mCoreMessagePool = new LinkedBlockingQueue<ObserveMessage>(mMessagePoolSize);
        // The prefill is half the capacity, 128 for the default 256, leaving room for messages
        // made later to be pooled when they are recycled.
        for(int i=0; i < (mMessagePoolSize / 2); i++)
            enpool(new ObserveMessage());
    }

    private ObserveMessage depool()
    {
        ObserveMessage message = null;
        try
        {
            // poll returns null after the timeout, so the setState call throws
            // NullPointerException, and the catch below makes a new message in its place.
            message = mCoreMessagePool.poll(mMessagePoolWaitingTimeOut, TimeUnit.MILLISECONDS);
            message.setState(ObserveMessageState.USABLE);
        }
        catch(InterruptedException exception)
        {
            // On interrupt the flag is restored and a new message is made.
            StackLog.e(TAG, exception);
            Thread.currentThread().interrupt();
            message = new ObserveMessage();
        }
        catch(NullPointerException exception)
        {
            StackLog.d(TAG, "Occur depool message timeout. Message pool create new message.");
            message = new ObserveMessage();
        }

        return message;
    }

    private void enpool(ObserveMessage message)
    {
        try
        {
            message.setState(ObserveMessageState.RECYCLING);
            // When the pool stays full for the whole timeout, offer returns false and the message
            // is not kept by the pool.
            mCoreMessagePool.offer(message, mMessagePoolWaitingTimeOut, TimeUnit.MILLISECONDS);
        }
        catch(InterruptedException exception)
        {
            StackLog.e(TAG, exception);
        }
    }

    public ObserveMessage obtainMessage()
    {
        return depool();
    }

    public void recycleMessage(ObserveMessage message)
    {
        // Cleared before pooling, so a pooled message holds no fields and refuses setters until
        // depool marks it USABLE again.
        message.clear();
        enpool(message);
    }

    public int size()
    {
        return mCoreMessagePool.size();
    }

    public int getRemainingCapacity()
    {
        return mCoreMessagePool.remainingCapacity();
    }
}
