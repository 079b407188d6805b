/*
 * Runs a delayed message loop in the style of a handler, drawing messages from one static pool
 * that every handler shares. A caller obtains a message, fills it, and sends it with a delay or a
 * start time, which puts it on a DelayQueue. The loop, on a daemon thread or on whatever thread
 * calls loopQueue, takes each message once its delay has run out, passes it to handleMessage and
 * returns it to the pool. Message state moves from USABLE when obtained, to USING when queued, to
 * READABLE while handled, to RECYCLING when pooled; that state decides which setters and getters
 * work.
 */
package dravonia.yatoyato.ennlibs.core.message;

import dravonia.yatoyato.ennlibs.core.log.StackLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.DelayQueue;
import java.util.concurrent.TimeUnit;

public class ObserveHandler
{
    private static final String TAG = ObserveHandler.class.getSimpleName();


    /**
     * Cleared only by quit; loopQueue checks it before each take, so clearing it ends the loop.
     */
    private WeakReference<Object> mThisWeakRef;
    private DelayQueue<ObserveMessage> mMessageQueue;
    /**
     * Static, so every handler in the process obtains from and recycles into this same pool.
     */
    private static ObserveMessagePool sMessagePool = new ObserveMessagePool();


    public ObserveHandler()
    {
        this(true);
    }

    /**
     * With isObserve false no thread is started, and the caller must run loopQueue on a thread of
     * its own or queued messages are never handled.
     */
    public ObserveHandler(boolean isObserve)
    {
        initialize();
        if(isObserve)
        {
            Thread observeDaemonThread = new Thread(){
                @Override
                public void run()
                {
                    super.run();
                    loopQueue();
                }
            };
            observeDaemonThread.setDaemon(true);
            observeDaemonThread.start();
        }
    }


    private void initialize()
    {
        mThisWeakRef = new WeakReference<Object>(this);
        mMessageQueue = new DelayQueue<ObserveMessage>();
    }

    public void loopQueue()
    {
        // Each pass blocks inside dequeue until a message expires, so a stop request takes effect
        // only after the next take returns or is interrupted.
        while(mThisWeakRef.get() != null && !Thread.currentThread().isInterrupted())
        {
            dequeue();
        }
    }


    private void enqueue(ObserveMessage message)
    {
        // USING makes the message refuse setter calls while queued, and marks it as pending for
        // getPendingMessages.
        message.setState(ObserveMessageState.USING);
        mMessageQueue.put(message);
    }

    private void dequeue()
    {
        try
        {
            ObserveMessage message = mMessageQueue.take();
            // READABLE lets handleMessage call the getters, which USING would refuse, while
            // setters stay refused.
            message.setState(ObserveMessageState.READABLE);
            handleMessage(message);
            // Recycling right after handling clears every field, so handleMessage must copy
            // anything it needs to keep.
            recycleMessage(message);
        }
        catch(InterruptedException exception)
        {
            StackLog.e(TAG, exception);
            // Restoring the interrupt flag lets loopQueue's isInterrupted check end the loop.
            Thread.currentThread().interrupt();
        }
    }

    private void disposeQueue()
    {
        StackLog.d(TAG, "Size of message pool before recycle: " + sMessagePool.size());
        try
        {
            // DelayQueue Blocking queue
            while(true)
            {
                // The iterator sees every queued message, expired or still delaying. The loop
                // stops once the queue is empty.
                ObserveMessage message = mMessageQueue.iterator().next();
                // Each removal shrinks the queue, so a fresh iterator is built every pass and next
                // throws NoSuchElementException once the queue is empty, which ends the loop.
                removeMessage(message);
            }
        }
        catch(NoSuchElementException exception)
        {
            StackLog.d(TAG, "Size of recycled messages in message queue after recycle process: " + mMessageQueue.size());
            StackLog.d(TAG, "Size of message pool after recycle process: " + sMessagePool.size());
        }
    }


    /**
     * Hook for subclasses, called on the loop thread with the message in READABLE state; the
     * default does nothing.
     */
    public void handleMessage(ObserveMessage message){}

    private void recycleMessage(ObserveMessage message)
    {
        sMessagePool.recycleMessage(message);
    }



    public void sendEmptyMessage(int what)
    {
        sendEmptyMessageDelayed(what, 0);
    }

    public void sendEmptyMessageDelayed(int what, long delayTime)
    {
        sendMessageDelayed(obtainMessage(what), delayTime);
    }

    /**
     * Sets only the start, and the delay a pooled message keeps is zero, so it expires when
     * System.nanoTime reaches startTime converted from milliseconds to nanoseconds.
     */
    public void sendEmptyMessageAtTime(int what, long startTime)
    {
        sendMessageAtTime(obtainMessage(what), startTime);
    }

    public void sendMessage(ObserveMessage message)
    {
        try
        {
            if(message.isUsableOrThrow())
            {
                sendMessageDelayed(message, 0);
            }
        }
        catch(IllegalAccessException exception)
        {
            StackLog.e(TAG, exception);
        }
    }

    public void sendMessageDelayed(ObserveMessage message, long delayTime)
    {
        try
        {
            if(message.isUsableOrThrow())
            {
                // Stamps the start with System.nanoTime and the delay in nanoseconds, so a delay
                // of 500 makes the message expire 500,000,000 ns from now.
                message.setExpireTime(delayTime, TimeUnit.MILLISECONDS);
                enqueue(message);
            }
        }
        catch(IllegalAccessException exception)
        {
            StackLog.e(TAG, exception);
        }
    }

    public void sendMessageAtTime(ObserveMessage message, long startTime)
    {
        try
        {
            if(message.isUsableOrThrow())
            {
                message.setStartTime(startTime, TimeUnit.MILLISECONDS);
                enqueue(message);
            }
        }
        catch(IllegalAccessException exception)
        {
            StackLog.e(TAG, exception);
        }
    }



    public ObserveMessage obtainMessage()
    {
        return obtainMessage(null, null, null, null);
    }

    public ObserveMessage obtainMessage(Integer what)
    {
        return obtainMessage(what, null, null, null);
    }

    public ObserveMessage obtainMessage(Integer what, Integer arg1, Integer arg2)
    {
        return obtainMessage(what, arg1, arg2, null);
    }

    public ObserveMessage obtainMessage(Integer what, Object obj)
    {
        return obtainMessage(what, null, null, obj);
    }

    public ObserveMessage obtainMessage(Integer what, Integer arg1, Integer arg2, Object obj)
    {
        // The pooled message arrives in USABLE state, so the four setters below are accepted.
        ObserveMessage message = sMessagePool.obtainMessage();
        message.setWhat(what);
        message.setArg1(arg1);
        message.setArg2(arg2);
        message.setObj(obj);
        return message;
    }

    /**
     * Copies through the source's getters, which return null unless the source is USABLE or
     * READABLE, so copying a queued or recycled message gives null fields.
     */
    public ObserveMessage obtainMessage(ObserveMessage message)
    {
        ObserveMessage returnMessage = sMessagePool.obtainMessage();
        cloneMessage(message, returnMessage);
        return returnMessage;
    }



    private List<ObserveMessage> getPendingMessages(Integer what, Object obj)
    {
        ArrayList<ObserveMessage> list = new ArrayList<ObserveMessage>();
        for(ObserveMessage message : mMessageQueue)
        {
            // A null obj matches messages with any obj, while what is compared exactly, so a null
            // what matches only messages whose what is null.
            if(message.getState().equals(ObserveMessageState.USING) && message.isSameWhat(what)
               && (obj == null || message.isSameObj(obj)))
            {
                list.add(message);
            }
        }
        return list;
    }

    private void removeMessage(ObserveMessage message)
    {
        if(mMessageQueue.remove(message))
        {
            recycleMessage(message);
        }
    }

    public void removeMessages(Integer what, Object obj)
    {
        List<ObserveMessage> list = getPendingMessages(what, obj);
        for(ObserveMessage message : list)
        {
            // Checked again because the loop thread may have taken the message after the snapshot;
            // removeMessage recycles only when the queue still held it, so a message is not
            // recycled twice.
            if(message.getState().equals(ObserveMessageState.USING))
            {
                removeMessage(message);
            }
        }
    }

    public void removeMessages(Integer what)
    {
        removeMessages(what, null);
    }

    public boolean containsMessages(Integer what, Object obj)
    {
        List<ObserveMessage> list = getPendingMessages(what, obj);
        // True when at least one queued message in USING state matches what, and also obj when obj
        // is not null.
        return (list.size() > 0);
    }

    public boolean containsMessages(Integer what)
    {
        return containsMessages(what, null);
    }


    private ObserveMessage cloneMessage(ObserveMessage message)
    {
        ObserveMessage returnMessage = null;
        try
        {
            returnMessage = message.clone();
        }
        catch(CloneNotSupportedException exception)
        {
            StackLog.e(TAG, exception);
        }
        return returnMessage;
    }

    private void cloneMessage(ObserveMessage sourceMessage, ObserveMessage distMessage)
    {
        distMessage.setDelayTime(sourceMessage.getDelayTime(TimeUnit.NANOSECONDS), TimeUnit.NANOSECONDS);
        distMessage.setStartTime(sourceMessage.getStartTime(TimeUnit.NANOSECONDS), TimeUnit.NANOSECONDS);
        distMessage.setWhat(sourceMessage.getWhat());
        distMessage.setArg1(sourceMessage.getArg1());
        distMessage.setArg2(sourceMessage.getArg2());
        distMessage.setObj(sourceMessage.getObj());
    }



    public void clear()
    {
        disposeQueue();
    }

    public void quit()
    {
        // The reference is cleared first so loopQueue stops after its current take. All
        // pending messages then go back to the pool.
        mThisWeakRef.clear();
        clear();
    }


    public int getMessagePoolSize()
    {
        return sMessagePool.size();
    }

    public int getMessagePoolRemainingCapacity()
    {
        return sMessagePool.getRemainingCapacity();
    }

    public int getMessageQueueSize()
    {
        return mMessageQueue.size();
    }

    /**
     * DelayQueue is unbounded, so this reports Integer.MAX_VALUE.
     */
    public int getMessageQueueRemainingCapacity()
    {
        return mMessageQueue.remainingCapacity();
    }

}
