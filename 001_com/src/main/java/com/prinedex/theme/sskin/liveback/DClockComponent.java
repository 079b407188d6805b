/*
 * Draws a digital clock from child components (hour and minute number items, an am/pm image switch
 * and separator images) on top of what the parent TimeComponent draws. loadScheme reads the
 * digitalClock element and its children from the pull parser, builds each child and keeps it in
 * mTimeItems in document order. pause, resume, recycle and apply then pass on to every child. At
 * draw time the canvas is moved, clipped, rotated and scaled once, the parent draws, the current
 * time is pushed into the hour, minute and am/pm children, and then all children draw with the
 * same combined alpha.
 */
package com.prinedex.theme.sskin.liveback;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.prinedex.theme.sskin.AbstractThemePackage;
import com.prinedex.theme.sskin.liveback.action.Trigger;
import com.prinedex.theme.sskin.liveback.common.DebugInfo;
import com.prinedex.theme.sskin.liveback.common.Scheme;

import java.util.ArrayList;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;

public class DClockComponent extends TimeComponent {
    /**
     * Every child built by loadScheme, in the order its element appeared; this is also the drawing
     * order, so later elements draw over earlier ones.
     */
    private ArrayList<Component> mTimeItems = new ArrayList<Component>();
    /**
     * Kept apart from mTimeItems so draw can feed them the hour, minute and am/pm values; each
     * stays null when the scheme has no such element, and draw then skips it.
     */
    private NumberItemComponent mHourItem;
    private NumberItemComponent mMinItem;
    private MultiImageComponent mAmPmItem;
    
    public DClockComponent(Context context, ComponentManager pm, Component parent) {
        super(context, pm, parent);

    }

    @Override
    public void pause() {
        super.pause();
        for (Component component: mTimeItems) component.pause();
    }
    
    @Override
    public void resume() {
        super.resume();
        for (Component component: mTimeItems) component.resume();
    }
    
    @Override
    public void recycle() {
        // Recycles the actioner and the children directly rather than calling the parent's
        // recycle.
        if (mActioner != null) mActioner.recycle();
        for (Component component: mTimeItems) component.recycle();
    }
    
    @Override
    public void apply() {
        super.apply();
        for (Component component: mTimeItems) component.apply();
    }
    
    @Override
    public boolean loadScheme(XmlPullParser parser, AbstractThemePackage themePackage) {
        
        // Stack of open element names. Only digitalClock is ever pushed, so child tags are checked
        // against the top; a child before digitalClock makes tags.get(-1) throw, and the catch
        // turns that into a failure.
        ArrayList<String> tags= new ArrayList<String>();
        try {
            while (true) {
                int event = parser.getEventType();
                
                String tag = parser.getName();
                if (event == XmlPullParser.START_TAG) {
                    if (tag.equals("digitalClock")) {
                        // The parent reads the digitalClock element's own attributes before the
                        // name is pushed.
                        if (!super.loadScheme(parser, themePackage)) return false;
                        DebugInfo.logScheme("[DigitalClock.loadScheme]<"+tag+">");
                        tags.add(tag);
                    } else if (tag.equals("amPm")) {
                        // Each child tag is accepted only while digitalClock is the innermost open
                        // element; the new child then reads its own element from the parser.
                        if (tags.get(tags.size()-1).equals("digitalClock") == false) return Scheme.schemeFail("invalid scheme", parser.getLineNumber());
                        MultiImageComponent component = new MultiImageComponent(mContext, mComponentManager, this, tag);
                        if (!component.loadScheme(parser, themePackage)) return false;
                        mAmPmItem = component;
                        mTimeItems.add(mAmPmItem);
                    } else if (tag.equals("hour")) {
                        if (tags.get(tags.size()-1).equals("digitalClock") == false) return Scheme.schemeFail("invalid scheme", parser.getLineNumber());
                        NumberItemComponent component = new NumberItemComponent(mContext, mComponentManager, this, tag);
                        if (!component.loadScheme(parser, themePackage)) return false;
                        mHourItem = component;
                        mTimeItems.add(mHourItem);
                    } else if (tag.equals("minute")) {
                        if (tags.get(tags.size()-1).equals("digitalClock") == false) return Scheme.schemeFail("invalid scheme", parser.getLineNumber());
                        NumberItemComponent component = new NumberItemComponent(mContext, mComponentManager, this, tag);
                        if (!component.loadScheme(parser, themePackage)) return false;
                        mMinItem = component;
                        mTimeItems.add(mMinItem);
                    } else if (tag.equals("separator")) {
                        if (tags.get(tags.size()-1).equals("digitalClock") == false) return Scheme.schemeFail("invalid scheme", parser.getLineNumber());
                        ImageComponent component = new ImageComponent(mContext, mComponentManager, this);
                        // The tag name is added to the image's schemes only for the length of its
                        // loadScheme call.
                        component.addScheme(tag);
                        if (!component.loadScheme(parser, themePackage)) return false;
                        component.deleteScheme(tag);
                        mTimeItems.add(component);
                    } else if (Trigger.isTrigger(tag)) {
                        if (tags.get(tags.size()-1).equals("digitalClock") == false) return Scheme.schemeFail("invalid scheme", parser.getLineNumber());
                        if (!super.loadScheme(parser, themePackage)) return false;
                    } else if (tag.equals("action")) {
                        if (tags.get(tags.size()-1).equals("digitalClock") == false) return Scheme.schemeFail("invalid scheme", parser.getLineNumber());
                        if (!super.loadScheme(parser, themePackage)) return false;
                    } else {
                        return Scheme.schemeFail("unknown element " + tag, parser.getLineNumber()); 
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    // Only pushed names can be closed here: a closing tag that differs from the
                    // top fails the load, and closing digitalClock ends the loop with success.
                    tag = tags.get(tags.size()-1);
                    DebugInfo.logScheme("[DigitalClock.loadScheme]</"+parser.getName()+">"); 
                    if (!tag.equals(parser.getName())) {
                        DebugInfo.logScheme("[DigitalClock.loadScheme]loadScheme : not match tag!");
                        return Scheme.schemeFail("invalid scheme", parser.getLineNumber());
                    }
                    tags.remove(tags.size()-1);
                    if (tag.equals("digitalClock")) return true;                            
                }
                parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return Scheme.schemeFail("unknown error");
        }

    }
    
    @Override
    public void draw(Canvas canvas, Paint paint) {
        // Combined alpha is the incoming paint's alpha scaled by mAlpha clamped to 0..255, e.g.
        // paint alpha 200 and mAlpha 128 give (int)(200*128/255.0) = 100. A null paint counts as
        // fully opaque, and a result of 0 skips drawing entirely.
        int alpha = paint != null ? paint.getAlpha() : 255;
        alpha = (int)(alpha*Math.min(255,Math.max(0,mAlpha))/255.0f);
        if (alpha == 0) {
            
            return;
        }    
        
        currentTime();
        // This save and the restore at the end keep the translate, clip, rotate and scale from
        // reaching the caller's canvas; children draw in this local space with (0,0) at the
        // clock's top-left corner.
        canvas.save();
        canvas.translate(mPosX, mPosY);
        canvas.clipRect(0, 0, mWidth, mHeight);
        
        // Rotation and scale pivot on the clock's centre; mScale is a percentage, so 150 draws at
        // 1.5x and 100 skips the call.
        if (mAngle % 360 != 0) canvas.rotate(mAngle, mWidth/2, mHeight/2);
        if (mScale != 100) canvas.scale(mScale/100.0f, mScale/100.0f, mWidth/2, mHeight/2);

        // mPaint serves as a scratch paint: it takes a copy of the incoming paint's settings and
        // then the combined alpha, so the caller's paint keeps its own alpha.
        Paint tmpPaint = mPaint;
        if (paint != null) tmpPaint.set(paint);
        tmpPaint.setAlpha(alpha);
        
        super.draw(canvas, tmpPaint);
        
        // The time is read again after the parent has drawn; the values set below are what the
        // children show in this frame.
        currentTime();
        
        if (mHourItem != null) {
            int hour = getHour();
            mHourItem.setValue(hour);
        }

        if (mMinItem != null) {
            int min = getMinute();
            mMinItem.setValue(min);
        }
        
        if (mAmPmItem != null) {
            int ampm = getAmpm();
            // Any nonzero am/pm value selects image index 1, zero selects index 0.
            mAmPmItem.setValue(ampm == 0 ? 0 : 1);
        }
        
        Iterator<Component> iter = mTimeItems.iterator();
        while (iter.hasNext()) {
            Component item = iter.next();
            item.draw(canvas, tmpPaint);
        }
       
        canvas.restore();
        
    }
   
    

}
