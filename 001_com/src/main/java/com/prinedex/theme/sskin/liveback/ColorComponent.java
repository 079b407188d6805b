/*
 * Draws a rectangle filled with one colour, read from a `<color>` element, and applies the
 * component's position, rotation, scale and combined alpha. loadScheme walks the parser from the
 * opening `<color>` tag to its matching close tag. It hands geometry attributes, triggers and
 * actions to Component.loadScheme and parses its own color attribute into mPaint. draw reads that
 * colour back out of mPaint on every frame, so the colour survives mPaint being overwritten with
 * the caller's paint settings.
 */
package com.prinedex.theme.sskin.liveback;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.prinedex.theme.sskin.AbstractThemePackage;
import com.prinedex.theme.sskin.liveback.action.Trigger;
import com.prinedex.theme.sskin.liveback.common.DebugInfo;
import com.prinedex.theme.sskin.liveback.common.Scheme;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 *  <color> 태그를 읽어 지정된 색으로 영역을 채워 그리는 컴포넌트.
 *  <color>에는 트리거와 <action> 이 포함될 수 있다.
 */
public class ColorComponent extends Component {
    public ColorComponent (Context context, ComponentManager cm, Component parent) {
        super(context, cm, parent);
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        // The caller's alpha is multiplied by the component's own alpha after clamping the latter
        // to 0..255. For example, a caller paint alpha of 128 with mAlpha 300 (clamped to 255)
        // gives 128, and a null paint with mAlpha 128 gives 255*128/255 = 128.
        int alpha = (int)(((paint!=null)?paint.getAlpha():255)*Math.min(255, Math.max(0, mAlpha))/255.0f);
        // Returning before canvas.save() keeps save and restore balanced when nothing is drawn.
        if (alpha == 0) return;
        canvas.save();
        canvas.translate(mPosX, mPosY);
        // The clip is set in translated coordinates and before any rotation, so rotated or scaled
        // content is cropped to the unrotated component box.
        canvas.clipRect(0, 0, mWidth, mHeight);
        // Whole turns are skipped, and that includes negative ones such as -360, because -360 %
        // 360 is 0 in Java.
        if (mAngle % 360 != 0) {
            canvas.rotate(mAngle, mWidth/2, mHeight/2);
        }
        if (mScale != 100) {
            // Scale is a percentage, so 50 becomes 0.5, applied around the box centre
            // (integer-halved width and height).
            canvas.scale(mScale/100.0f, mScale/100.0f, mWidth/2, mHeight/2);
        }

        // pnt is the same object as mPaint, not a copy, so set(paint) below overwrites mPaint's
        // colour; that is why the colour is saved first and put back after.
        Paint pnt = mPaint;
        int color = mPaint.getColor();
        if (paint!=null) pnt.set(paint);
        pnt.setColor(color);
        // setAlpha must follow setColor because setColor also sets alpha from the colour's top
        // byte. The combined alpha replaces that byte, so a colour of 0x80FF0000 at full combined
        // alpha is drawn opaque.
        pnt.setAlpha(alpha);
        super.draw(canvas, pnt);
        // The rectangle is painted over whatever super.draw drew (background bitmap or effect),
        // using mPaint, which is pnt.
        canvas.drawRect(0, 0, mWidth, mHeight, mPaint);
        canvas.restore();
    }

    /**
     * XML Scheme 을 로드한다.
     */
    @Override
    public boolean loadScheme(XmlPullParser xmlPullParser, AbstractThemePackage pkg) {
        // Only "color" is ever pushed here; trigger and action tags are not pushed. Their end tags
        // therefore pass the check below only if Actioner.loadScheme has already moved the parser
        // past them.
        ArrayList<String> schemeStack = new ArrayList<String>();

        try {
            while (true) {
                int eventType = xmlPullParser.getEventType();
                String tag = xmlPullParser.getName();

                if (eventType == XmlPullParser.START_TAG) {
                    if (schemeStack.size() == 0 && tag.equals("color")) {
                        // Component.loadScheme reads the shared attributes of this tag (src, left,
                        // top, width, height, name, alpha, angle, scale, state) and computes
                        // position and size.
                        if (super.loadScheme(xmlPullParser, pkg) == false) return false;

                        for (int i = 0; i < xmlPullParser.getAttributeCount(); i++) {
                            String name = xmlPullParser.getAttributeName(i);
                            String value = xmlPullParser.getAttributeValue(i);

                            if (name.equals("color")) {
                                int color;
                                // The hex form is parsed as a long, so 8-digit ARGB values above
                                // 0x7FFFFFFF fit before the cast. For example, "0xFFFF0000"
                                // becomes 4294901760L and then int -65536, opaque red. The decimal
                                // form must fit a signed int (e.g. "-65536"). Bad digits raise
                                // NumberFormatException, which is caught below and reported with
                                // the line number.
                                if (value.indexOf("0x") == 0) {
                                    color = (int)Long.parseLong(value.substring("0x".length()), 16);
                                }
                                else {
                                    color = Integer.parseInt(value);
                                }
                                mPaint.setColor(color);
                            }
                        }

                        DebugInfo.logScheme("[Color.loadScheme]<" + tag + ">");
                        schemeStack.add(tag);
                    }
                    else if (Trigger.isTrigger(tag)) {
                        // Triggers and actions are accepted only directly inside the `<color>`
                        // element.
                        String previous = schemeStack.get(schemeStack.size()-1);
                        if (previous.equals("color") == false) {
                            return Scheme.schemeFail("invalid scheme", xmlPullParser.getLineNumber());
                        }

                        if (super.loadScheme(xmlPullParser, pkg) == false) return false;
                    }
                    else if (tag.equals("action")) {
                        String previous = schemeStack.get(schemeStack.size()-1);
                        if (previous.equals("color") == false) {
                            return Scheme.schemeFail("invalid scheme", xmlPullParser.getLineNumber());
                        }

                        if (super.loadScheme(xmlPullParser, pkg) == false) return false;
                    }
                    else {
                        return Scheme.schemeFail("invalid scheme", xmlPullParser.getLineNumber());
                    }
                }
                else if (eventType == XmlPullParser.END_TAG) {
                    String prevTag = schemeStack.get(schemeStack.size()-1);

                    DebugInfo.logScheme("[Color.loadScheme]</" + xmlPullParser.getName() + ">");
                    if (prevTag.equals(xmlPullParser.getName()) == false) {
                        DebugInfo.logScheme("[Color.loadScheme]loadScheme : not match tag!");
                        return Scheme.schemeFail("invalid scheme", xmlPullParser.getLineNumber());
                    }

                    schemeStack.remove(schemeStack.size() - 1);
                    // The loop ends on the END_TAG that closes `<color>`, without calling next(),
                    // so the caller resumes from that closing tag.
                    if (schemeStack.size() == 0 && prevTag.equals("color")) {
                        break;
                    }
                }

                xmlPullParser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            // Parser and I/O errors are reported without a line number.
            return Scheme.schemeFail("unknown error");
        } catch (IOException e) {
            e.printStackTrace();
            return Scheme.schemeFail("unknown error");
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return Scheme.schemeFail("invalid scheme", xmlPullParser.getLineNumber());
        }

        schemeStack.clear();

        return true;
    }
}
