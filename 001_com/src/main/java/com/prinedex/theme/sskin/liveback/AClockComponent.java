/*
 * Draws an analog clock as a liveback component. loadScheme reads an analogClock element from the
 * theme's scheme XML: it takes hourArrow and minArrow bitmaps from the theme package and hands the
 * element's own start tag, its triggers and its actions to TimeComponent. draw then rotates those
 * bitmaps about the component centre according to the current time. The two arrow fields are the
 * state shared between the calls, and if loadScheme never sets one, draw leaves that hand out.
 */
package com.prinedex.theme.sskin.liveback;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;

import com.prinedex.theme.sskin.AbstractThemePackage;
import com.prinedex.theme.sskin.liveback.action.Trigger;
import com.prinedex.theme.sskin.liveback.common.DebugInfo;
import com.prinedex.theme.sskin.liveback.common.Scheme;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AClockComponent  extends TimeComponent
{
	private BitmapDrawable mHourArrow = null;
	private BitmapDrawable mMinArrow = null;
	public AClockComponent(Context context, ComponentManager compMgr, Component parent)
	{
		super(context, compMgr, parent);
	}

    /**
     * Expects the parser on the analogClock start tag and consumes events up to its matching end
     * tag, where it returns true. Any error returns the value of Scheme.schemeFail instead.
     */
    @Override
    public boolean loadScheme(XmlPullParser parser, AbstractThemePackage tPack)
    {
        // Names of the open elements this method pushed. Each end tag must match the last entry,
        // which is how nesting is checked.
        ArrayList<String> tagStack = new ArrayList<String>();
        try
        {
            
            // Reads the current event first and advances only at the bottom of the loop, so the
            // start tag the caller left the parser on is processed too.
            while(true)
            {
                int event = parser.getEventType();
                String tagName = parser.getName();
                
                if(event == XmlPullParser.START_TAG)
                {
                    if(tagName.equals("analogClock"))
                    {
                        if(!super.loadScheme(parser, tPack))
                            return false;
                        
                        DebugInfo.logScheme("[AnalogClock.loadScheme]<" + tagName + ">");
                        tagStack.add(tagName);
                    }
                    else if(tagName.equals("hourArrow"))
                    {
                        String parent = tagStack.get(tagStack.size()-1);
                        if(!parent.equals("analogClock"))
                            return Scheme.schemeFail("invalid scheme", parser.getLineNumber());
                        
                        // Only a src attribute is allowed, and hourArrow is accepted only directly
                        // inside analogClock. Each src is looked up under metainfo/liveback/ and
                        // cast to BitmapDrawable; if src appears more than once, the last lookup
                        // wins. With no attributes the arrow keeps its previous value.
                        int attrCount = parser.getAttributeCount();
                        for(int i=0; i<attrCount; ++i)
                        {
                            String attrName = parser.getAttributeName(i);
                            String attrValue = parser.getAttributeValue(i);
                            if(!attrName.equals("src"))
                                return Scheme.schemeFail("unknown attribute " + attrName, parser.getLineNumber());
                            
                            mHourArrow = (BitmapDrawable) tPack.getThemedDrawableLiveback("metainfo/liveback/" + attrValue, true, false);
                            if (mHourArrow == null)
                            {
                            	return Scheme.schemeFail("resource not found " + attrValue, parser.getLineNumber());
                            }
                        }
                        
                        DebugInfo.logScheme("[AnalogClock.loadScheme]<" + tagName + ">");
                        tagStack.add(tagName);
                    }
                    else if(tagName.equals("minArrow"))
                    {
                        String parent = tagStack.get(tagStack.size()-1);
                        if(!parent.equals("analogClock"))
                            return Scheme.schemeFail("invalid scheme", parser.getLineNumber());
                        
                        int attrCount = parser.getAttributeCount();
                        for(int i=0; i<attrCount; ++i)
                        {
                            String attrName = parser.getAttributeName(i);
                            String attrValue = parser.getAttributeValue(i);
                            if(!attrName.equals("src"))
                                return Scheme.schemeFail("unknown attribute " + attrName, parser.getLineNumber());
                            
                            mMinArrow = (BitmapDrawable) tPack.getThemedDrawableLiveback("metainfo/liveback/" + attrValue, true, false);
                            if (mMinArrow == null)
                            {
                            	return Scheme.schemeFail("resource not found " + attrValue, parser.getLineNumber());
                            }                            
                        }
                        
                        DebugInfo.logScheme("[AnalogClock.loadScheme]<" + tagName + ">");
                        tagStack.add(tagName);
                    }
                    else if(Trigger.isTrigger(tagName))
                    {
                        // Trigger and action elements are not pushed on tagStack; parsing them is
                        // left to TimeComponent.loadScheme.
                        String parent = tagStack.get(tagStack.size()-1);
                        if(!parent.equals("analogClock"))
                            return Scheme.schemeFail("invalid scheme", parser.getLineNumber());
                        if(!super.loadScheme(parser, tPack))
                            return false;
                    }
                    else if(tagName.equals("action"))
                    {
                        String parent = tagStack.get(tagStack.size()-1);
                        if(!parent.equals("analogClock"))
                            return Scheme.schemeFail("invalid scheme", parser.getLineNumber());
                        
                        if(!super.loadScheme(parser, tPack))
                            return false;
                    }
                    else
                        return Scheme.schemeFail("unknown element " + tagName, parser.getLineNumber());
                }
                else if(event == XmlPullParser.END_TAG)
                {
                    // End tags are checked against the top of tagStack and popped. Closing
                    // analogClock leaves the loop, so the parser stays on that end tag.
                    String openTagName = tagStack.get(tagStack.size()-1);
                    
                    DebugInfo.logScheme("[AnalogClock.loadScheme]</" + parser.getName() + ">");
                    if(!openTagName.equals(parser.getName()))
                    {
                        DebugInfo.logComponent("[AnalogClock.loadScheme]loadScheme : not match tag!");
                        return Scheme.schemeFail("invalid scheme", parser.getLineNumber());
                    }
                    
                    tagStack.remove(tagStack.size()-1);
                    if(openTagName.equals("analogClock"))
                        break;
                }
                parser.next();   
            }
        }
        catch (XmlPullParserException e)
        {
            // Parser and I/O failures are reported through the same failure path as scheme errors.
            e.printStackTrace();
            return Scheme.schemeFail("unknown error");
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return Scheme.schemeFail("unknown error");
        }
        
        return true;
    }
    
    @Override
    public void draw(Canvas can, Paint paint)
    {
        // Effective alpha is the paint's alpha scaled by mAlpha clamped to 0..255. For example,
        // paint alpha 128 and mAlpha 200 give 128*200/255 = 100.4, truncated to 100. A missing
        // paint counts as fully opaque, and a result of 0 skips drawing.
        int paintAlpha = paint != null ? paint.getAlpha() : 0xff;
        float comAlpha = (float)Math.min(0xff, Math.max(0, mAlpha));
        int alpha = (int)((float)paintAlpha * comAlpha / (float)0xff);
        if(alpha == 0)
            return;
        
        currentTime();
        int hour = getHour();
    	// Fractional positions: at 3:30:00, min_rate = 30 and hour_rate = 3.5, which give hand
    	// angles of 105 and 180 degrees below. An hour above 12 just adds a full turn.
    	float min_rate = getMinute() + (getSecond() / 60.0f);
    	float hour_rate = hour + (min_rate / 60.0f);

    	
        can.save();
        
        // Moves the origin to the component's position and clips to its box. Rotation by mAngle
        // and scaling by mScale percent both pivot on the box centre, and they are skipped at 0
        // (mod 360) and at 100.
        can.translate(mPosX, mPosY);
        can.clipRect(0, 0, mWidth, mHeight);
        if(mAngle%360 != 0)
        	can.rotate(mAngle, mWidth/2, mHeight/2);
        if(mScale != 100)
            can.scale(mScale/100.0f, mScale/100.0f, mWidth/2, mHeight/2);
        
        // Drawing uses the component's own mPaint with the caller's settings copied in, so setting
        // alpha leaves the caller's paint unchanged.
        Paint comPaint = mPaint;
        if(paint != null)
            comPaint.set(paint);
        
        comPaint.setAlpha(alpha);
        // The inherited drawing runs before the hands, so the hands are painted over it.
        super.draw(can, comPaint);
        
        float value_degree = 0;
        int cx = mWidth / 2;
		int cy = mHeight / 2;
		
		
		// Each hand gets its own save/restore so its rotation does not carry into the next hand.
		// The bitmap is centred on (cx, cy) and turned about that point.
		can.save();//hour
		value_degree = hour_rate / 12.0f * 360;
		can.rotate(value_degree,cx,cy);
		if (mHourArrow != null)
		{
			int w = mHourArrow.getIntrinsicWidth();
			int h = mHourArrow.getIntrinsicHeight();
			mHourArrow.setBounds(0, 0, w, h);
			can.drawBitmap(mHourArrow.getBitmap(), cx-(w/2), cy-(h/2), comPaint);
		}
		can.restore();
		
		can.save();//min
		value_degree = min_rate / 60.0f * 360;
		can.rotate(value_degree, cx,cy);
		if (mMinArrow != null)
		{
			int w = mMinArrow.getIntrinsicWidth();
			int h = mMinArrow.getIntrinsicHeight();
			mMinArrow.setBounds(0, 0, w, h);
			can.drawBitmap(mMinArrow.getBitmap(), cx-(w/2), cy-(h/2), comPaint);
		}
		can.restore();
        // Undoes the translate, clip, rotate and scale from the outer save.
        can.restore();
    }

}
