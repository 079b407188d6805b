/*
 * Holds one message: a what code, two integer arguments, an object, and a start time and delay in
 * nanoseconds. Through Delayed it tells a DelayQueue how long remains until start plus delay, and
 * orders messages by that remaining time. A state from ObserveMessageState gates access: the
 * public setters work only while the message is USABLE and the getters only while it is USABLE or
 * READABLE. Refused calls are logged, with setters doing nothing and getters returning null.
 * Handlers and the pool use the package-private members to move the state and set the times.
 */
package dravonia.yatoyato.ennlibs.core.message;

import dravonia.yatoyato.ennlibs.core.log.StackLog;

import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

public class ObserveMessage implements Cloneable, Delayed
{
    private static final String TAG = ObserveMessage.class.getSimpleName();

    /**
     * The delay and the start stay in nanoseconds; the expiry is their sum on the System.nanoTime
     * scale.
     */
    private long mDelayNanosecond = 0;
    private long mStartNanosecond = 0;

    private Integer mWhat;
    private Integer mArg1;
    private Integer mArg2;
    private Object mObj;

    /**
     * A message made with new starts USABLE, so it can be filled without coming from a pool.
     */
    private ObserveMessageState mState = ObserveMessageState.USABLE;


    public ObserveMessage()
    {
        this(null, null, null, null);
    }

    public ObserveMessage(Integer what)
    {
        this(what, null, null, null);
    }

    public ObserveMessage(Integer what, Integer arg1, Integer arg2)
    {
        this(what, arg1, arg2, null);
    }

    public ObserveMessage(Integer what, Object obj)
    {
        this(what, null, null, obj);
    }

    public ObserveMessage(Integer what, Integer arg1, Integer arg2, Object obj)
    {
        mWhat = what;
        mArg1 = arg1;
        mArg2 = arg2;
        mObj = obj;
    }



    @Override
    public int compareTo(Delayed delayed)
    {
        long differenceTime
             = this.getDelay(TimeUnit.NANOSECONDS) - delayed.getDelay(TimeUnit.NANOSECONDS);
        // Returns only -1, 0 or 1 rather than narrowing the long difference to int, which could
        // change its sign; a message with 3 ms left sorts before one with 7 ms left.
        return (differenceTime > 0 ? 1 : (differenceTime < 0 ? -1 : 0));
    }


    @Override
    public long getDelay(TimeUnit unit)
    {
        // With start 1,000,000,000 ns, delay 500,000,000 ns and now 1,200,000,000 ns, this is
        // 300,000,000 ns, or 300 when asked in milliseconds; it turns negative once the message
        // has expired.
        long returnDelay = (mStartNanosecond + mDelayNanosecond) - System.nanoTime();
        if(!unit.equals(TimeUnit.NANOSECONDS))
        {
            // TimeUnit.convert truncates toward zero, so 999,999 ns left reads as 0 ms.
            returnDelay = unit.convert(returnDelay, TimeUnit.NANOSECONDS);
        }
        return returnDelay;
    }


    @Override
    protected ObserveMessage clone() throws CloneNotSupportedException
    {
        // The copy is built fresh, so it is USABLE whatever this message's state is, and its
        // fields are set directly without the state checks the setters make.
        ObserveMessage returnMessage = new ObserveMessage();
        returnMessage.mWhat = this.mWhat;
        returnMessage.mArg1 = this.mArg1;
        returnMessage.mArg2 = this.mArg2;
        returnMessage.mObj = this.mObj;
        returnMessage.setDelayTime(this.mDelayNanosecond, TimeUnit.NANOSECONDS);
        returnMessage.setStartTime(this.mStartNanosecond, TimeUnit.NANOSECONDS);
        return returnMessage;
    }


    public static ObserveMessage obtain(ObserveHandler handler)
    {
        return handler.obtainMessage();
    }

    public static ObserveMessage obtain(ObserveHandler handler, Integer what)
    {
        return handler.obtainMessage(what);
    }

    public static ObserveMessage obtain(ObserveHandler handler, Integer what, Integer arg1, Integer arg2)
    {
        return handler.obtainMessage(what, arg1, arg2);
    }

    public static ObserveMessage obtain(ObserveHandler handler, Integer what, Object obj)
    {
        return handler.obtainMessage(what, obj);
    }

    public static ObserveMessage obtain(ObserveHandler handler, Integer what, Integer arg1, Integer arg2, Object obj)
    {
        return handler.obtainMessage(what, arg1, arg2, obj);
    }





    /**
     * Package-private state checks; the handler uses isUsableOrThrow to refuse sending a message
     * that is already queued or pooled.
     */
    boolean isUsable()
    {
        return mState.isUsable();
    }

    boolean isUsableOrThrow() throws IllegalAccessException
    {
        if(!isUsable())
        {
            // The text goes to the log through the public setters, which catch this exception.
            throw new IllegalAccessException(String.format("This message is no longer available. "
                                                           + "It's state is %s. Use new message from message pool.", mState.toString()));
        }
        return true;
    }

    boolean isReadable()
    {
        return mState.isReadable();
    }

    boolean isReadableOrThrow() throws IllegalAccessException
    {
        if(!isReadable())
        {
            throw new IllegalAccessException(String.format("This message is no longer readable. It's state is %s",
                                                           mState.toString()));
        }
        return true;
    }

    /**
     * Writes the fields directly, bypassing the setter checks, then marks the message RECYCLING so
     * later setter and getter calls are refused until the pool hands it out again.
     */
    void clear()
    {
        mDelayNanosecond = 0;
        mStartNanosecond = 0;

        mWhat = null;
        mArg1 = null;
        mArg2 = null;
        mObj = null;

        mState = ObserveMessageState.RECYCLING;
    }



    long getDelayTime(TimeUnit unit)
    {
        return unit.convert(mDelayNanosecond, TimeUnit.NANOSECONDS);
    }

    long getStartTime(TimeUnit unit)
    {
        return unit.convert(mStartNanosecond, TimeUnit.NANOSECONDS);
    }

    long getExpireTime(TimeUnit unit)
    {
        // The absolute expiry on the System.nanoTime scale, converted and so truncated to the
        // given unit.
        return unit.convert((mStartNanosecond + mDelayNanosecond), TimeUnit.NANOSECONDS);
    }

    ObserveMessageState getState()
    {
        return mState;
    }


    void setDelayTime(long delayTime, TimeUnit unit)
    {
        mDelayNanosecond = TimeUnit.NANOSECONDS.convert(delayTime, unit);
    }

    void setStartTime(long startTime, TimeUnit unit)
    {
        mStartNanosecond = TimeUnit.NANOSECONDS.convert(startTime, unit);
    }

    void setExpireTime(long delayTime, TimeUnit unit)
    {
        setDelayTime(delayTime, unit);
        // Setting the start after the delay puts the expiry at now plus the delay.
        mStartNanosecond = System.nanoTime();
    }



    void setState(ObserveMessageState state)
    {
        mState = state;
    }




    boolean isSameWhat(Integer what)
    {
        boolean isSame;
        try
        {
            // When mWhat is null the call throws and the catch reports a match only if what is
            // also null; when mWhat is set and what is null, equals gives false.
            isSame = mWhat.equals(what);
        }
        catch(NullPointerException e)
        {
            isSame = what == null ? true : false;
        }
        return isSame;
    }

    public Integer getWhat()
    {
        Integer returnData = null;
        try
        {
            // A false result never comes back here; a refused read throws, is logged below, and
            // leaves null, the same value as an unset field.
            if(isReadableOrThrow())
            {
                returnData = mWhat;
            }
        }
        catch(IllegalAccessException exception)
        {
            StackLog.e(TAG, exception);
        }
        return returnData;
    }

    public void setWhat(Integer what)
    {
        try
        {
            if(isUsableOrThrow())
            {
                mWhat = what;
            }
        }
        catch(IllegalAccessException exception)
        {
            StackLog.e(TAG, exception);
        }
    }

    boolean isSameArg1(Integer arg1)
    {
        boolean isSame;
        try
        {
            isSame = mArg1.equals(arg1);
        }
        catch (NullPointerException e)
        {
            isSame = arg1 == null ? true : false;
        }
        return isSame;
    }

    public Integer getArg1()
    {
        Integer returnData = null;
        try
        {
            if(isReadableOrThrow())
            {
                returnData = mArg1;
            }
        }
        catch(IllegalAccessException exception)
        {
            StackLog.e(TAG, exception);
        }
        return returnData;
    }

    public void setArg1(Integer arg1)
    {
        try
        {
            if(isUsableOrThrow())
            {
                mArg1 = arg1;
            }
        }
        catch(IllegalAccessException exception)
        {
            StackLog.e(TAG, exception);
        }
    }

    boolean isSameArg2(Integer arg2)
    {
        boolean isSame;
        try
        {
            isSame = mArg2.equals(arg2);
        }
        catch (NullPointerException e)
        {
            isSame = arg2 == null ? true : false;
        }
        return isSame;
    }

    public Integer getArg2()
    {
        Integer returnData = null;
        try
        {
            if(isReadableOrThrow())
            {
                returnData = mArg2;
            }
        }
        catch(IllegalAccessException exception)
        {
            StackLog.e(TAG, exception);
        }
        return returnData;
    }

    public void setArg2(Integer arg2)
    {
        try
        {
            if(isUsableOrThrow())
            {
                mArg2 = arg2;
            }
        }
        catch(IllegalAccessException exception)
        {
            StackLog.e(TAG, exception);
        }
    }

    boolean isSameObj(Object obj)
    {
        boolean isSame;
        try
        {
            isSame = mObj.equals(obj);
        }
        catch(NullPointerException e)
        {
            isSame = obj == null ? true : false;
        }
        return isSame;
    }

    public Object getObj()
    {
        Object returnData = null;
        try
        {
            if(isReadableOrThrow())
            {
                returnData = mObj;
            }
        }
        catch(IllegalAccessException exception)
        {
            StackLog.e(TAG, exception);
        }
        return returnData;
    }

    public void setObj(Object obj)
    {
        try
        {
            if(isUsableOrThrow())
            {
                mObj = obj;
            }
        }
        catch(IllegalAccessException exception)
        {
            StackLog.e(TAG, exception);
        }
    }
}
