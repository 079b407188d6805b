/*
 * Four message states, each fixing whether a message's public setters (usable) and getters
 * (readable) are allowed; USABLE allows both, READABLE only reading, USING and RECYCLING neither.
 */
package dravonia.yatoyato.ennlibs.core.message;

public enum ObserveMessageState
{
    USABLE(true, true),
    READABLE(false, true),
    USING(false, false),
    RECYCLING(false, false);


    private boolean mIsUsable;
    private boolean mIsReadable;


    private ObserveMessageState(boolean isUsable, boolean isReadable)
    {
        mIsUsable = isUsable;
        mIsReadable = isReadable;
    }



    public boolean isUsable()
    {
        return mIsUsable;
    }

    public boolean isReadable()
    {
        return mIsReadable;
    }
}
