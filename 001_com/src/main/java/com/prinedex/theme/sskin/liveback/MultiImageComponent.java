/*
 * Shows one of up to seven preloaded images, chosen by an index given through setValue, using the
 * positioning and drawing that ImageComponent provides. loadScheme reads the component's own XML
 * element. Its src attribute names the images, layout attributes become Function expressions, and
 * nested trigger and action elements go to mActioner. When the element closes, each expression is
 * evaluated once against this component to fix size, position, scale, angle and alpha. draw then
 * installs the chosen image with setImage just before the inherited drawing runs.
 */
package com.prinedex.theme.sskin.liveback;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;

import com.prinedex.theme.sskin.AbstractThemePackage;
import com.prinedex.theme.sskin.liveback.action.Function;
import com.prinedex.theme.sskin.liveback.action.Trigger;
import com.prinedex.theme.sskin.liveback.common.Scheme;

import java.util.ArrayList;
import java.util.StringTokenizer;

import org.xmlpull.v1.XmlPullParser;

class MultiImageComponent extends ImageComponent {

	/**
	 * Image slots, filled in src order, index 0 to 6; slots that no src name reaches stay null.
	 */
	private BitmapDrawable mDrawables[] = new BitmapDrawable[7];
	/**
	 * Index into mDrawables for the next draw; it is not range-checked, so it must be 0 to 6 and
	 * point at a filled slot.
	 */
	private int mValue;
	/**
	 * Element name that loadScheme matches, both for the component's own attributes and for the
	 * end tag that stops parsing.
	 */
	private String mTagName;
	
	public MultiImageComponent(Context context, ComponentManager cm,
			Component parent, String tagName) {
		super(context, cm, parent);
		mTagName = tagName;
	}
	
	public void setValue (int value) {
		mValue = value;
	}
	
	@Override
	public void draw(Canvas canvas, Paint paint) {
		// The image is swapped on every draw, so a setValue call shows on the next draw with no
		// other step.
		setImage(mDrawables[mValue]);
		super.draw(canvas, paint);
	}
	
	@Override
	public boolean loadScheme(XmlPullParser parser, AbstractThemePackage themePackage) {
		// The loop starts on the parser's current event, so the caller must leave the parser on
		// this component's start tag.
		ArrayList<String> schemeStack = new ArrayList<String>();
		

		try {
			while (true) {
				
				int eventType = parser.getEventType();
				String tagName = parser.getName();
	
				if (eventType == XmlPullParser.START_TAG) {
					
					if (Trigger.isTrigger(tagName)) {
						// Triggers are accepted only directly inside this component's element, and
						// the actioner reads the whole trigger subtree.
						if (!schemeStack.get(schemeStack.size() - 1).equals(mTagName)) {
							return Scheme.schemeFail("invalid scheme", parser.getLineNumber());
						} else {
							if (!mActioner.loadScheme(parser, themePackage)) {
								return false;
							}
						}
					} else if (tagName.equals("action")) {
						if (!schemeStack.get(schemeStack.size() - 1).equals(mTagName)) {
							return Scheme.schemeFail("invalid scheme", parser.getLineNumber());
						}
						if (!mActioner.loadScheme(parser, themePackage)) {
							return false;
						}
					} else if (tagName.equals(mTagName)) {
						int attributeCnt = parser.getAttributeCount();

						
						for (int i = 0; i < attributeCnt; i++) {
							String attribute = parser.getAttributeName(i);
							String val = parser.getAttributeValue(i);

							// Each ';'-separated name is loaded from metainfo/liveback/ into the
							// next slot, with bounds at its intrinsic size; "off.png;on.png" fills
							// slots 0 and 1. An eighth name runs past the array, and the catch
							// below turns that into a false return.
							if (attribute.equals("src")) {
								if( val.length() > 0 ) {
									StringTokenizer stringTokenizer = new StringTokenizer(val, ";");
									if(stringTokenizer.hasMoreTokens()){
										int indx = 0;
										while (stringTokenizer.hasMoreTokens()) {
											String str = stringTokenizer.nextToken();
											
											BitmapDrawable bitmapDrawable = 
												(BitmapDrawable) themePackage.getThemedDrawableLiveback("metainfo/liveback/"
														+ str, true, false);
											if (bitmapDrawable == null) {
												return Scheme
														.schemeFail("resource not found "
																+ str,
																parser.getLineNumber());								
											} else {
												bitmapDrawable.setBounds(0, 0, 
														bitmapDrawable.getIntrinsicWidth(), bitmapDrawable.getIntrinsicHeight());
												mDrawables[indx++] = bitmapDrawable;
											}
										}
									}else{
										BitmapDrawable bitmapDrawable = 
											(BitmapDrawable) themePackage.getThemedDrawableLiveback("metainfo/liveback/" + val, true, false);
										if (bitmapDrawable == null) {
											return Scheme.schemeFail("resource not found "
													+ val, parser.getLineNumber());
										} else {
											
											mDrawables[0] = bitmapDrawable;
										}
									}
								}
							} else if (attribute.equals("left")) {
								// Whitespace is stripped before parsing, so "width / 2" becomes
								// "width/2"; a null result means the expression did not parse.
								mLeftFunction = Function.getFunction(new StringBuffer(val.replaceAll("\\s+", "")));
								if (mLeftFunction == null) {
									return Scheme.schemeFail("function or condition syntax error " + val, parser.getLineNumber());
								}
							} else if (attribute.equals("top")) {
								mTopFunction = Function.getFunction(new StringBuffer(val.replaceAll("\\s+", "")));
								if (mTopFunction == null) {
									return Scheme.schemeFail("function or condition syntax error " + val, parser.getLineNumber());
								}
							} else if (attribute.equals("width")) {
								mWidthFunction = Function.getFunction(new StringBuffer(val.replaceAll("\\s+", "")));
								if (mWidthFunction == null) {
									return Scheme.schemeFail("function or condition syntax error " + val, parser.getLineNumber());
								}
							} else if (attribute.equals("height")) {
								mHeightFunction = Function.getFunction(new StringBuffer(val.replaceAll("\\s+", "")));
								if (mHeightFunction == null) {
									return Scheme.schemeFail("function or condition syntax error " + val, parser.getLineNumber());
								}
							} else if (attribute.equals("name")) {
								mActioner.setActionerId(val);
							} else if (attribute.equals("alpha")) {
								mAlphaFunction = Function.getFunction(new StringBuffer(val.replaceAll("\\s+", "")));
								if (mAlphaFunction == null) {
									return Scheme.schemeFail("function or condition syntax error", parser.getLineNumber());
								}
							} else if (attribute.equals("angle")) {
								mAngleFunction = Function.getFunction(new StringBuffer(val.replaceAll("\\s+", "")));
								if (mAngleFunction == null) {
									return Scheme.schemeFail("function or condition syntax error", parser.getLineNumber());
								}
							} else if (attribute.equals("scale")) {
								mScaleFunction = Function.getFunction(new StringBuffer(val.replaceAll("\\s+", "")));
								if (mScaleFunction == null) {
									return Scheme.schemeFail("function or condition syntax error", parser.getLineNumber());
								}
							} else if (attribute.equals("state")) {
								mActioner.setActionState(val);
							} else {
								return Scheme.schemeFail("unknown attribute "
											+ attribute, parser.getLineNumber());
							}
							// the tag is pushed once per attribute
							schemeStack.add(tagName);
						}
					}
				} else if (eventType == XmlPullParser.END_TAG){
					// A closing tag must match the innermost open element; this component's own
					// end tag ends the parse and leaves the parser on that event.
					String endTagName = schemeStack.get(schemeStack
							.size() - 1);
					if (!endTagName.equals(parser.getName())) {
						return Scheme.schemeFail("invalid scheme",
								parser.getLineNumber());
					} else {
						schemeStack.remove(schemeStack
								.size() - 1);
					}
					
					if (endTagName.equals(mTagName)) {
						break;
					}
				}
				
				parser.next();
			}
		} catch (Exception e) {
			// Any exception aborts loading with false instead of a scheme error message.
			e.printStackTrace();
			return false;
		} 
		
		// Sizes are fixed here, after all attributes are read. Without a background, only the
		// given expressions set the size. With one, its intrinsic size fills whichever dimension
		// is missing, and the background is stretched to the result.
		if(mBackground == null){
			if( mWidthFunction != null ) mWidth = (int) mWidthFunction.evaluateLong(this);
			if( mHeightFunction != null ) mHeight = (int) mHeightFunction.evaluateLong(this);
		}else{
			if( mWidthFunction != null ) {
				mWidth = (int) mWidthFunction.evaluateLong(this);
			} else {
				mWidth = mBackground.getIntrinsicWidth();
			}
			
			if( mHeightFunction != null ) {
				mHeight = (int) mHeightFunction.evaluateLong(this);
			} else {
				mHeight = mBackground.getIntrinsicHeight();
			}
			
			mBackground.setBounds(0, 0, mWidth, mHeight);
		}
		
		// Defaults when an attribute is absent: position 0,0, scale 100, angle 0 and alpha 255;
		// each long result is cast to int.
		mPosX = (mLeftFunction != null) ? (int) mLeftFunction.evaluateLong(this) : 0;
		mPosY = (mTopFunction != null) ? (int) mTopFunction.evaluateLong(this) : 0;
		mScale = (mScaleFunction != null) ? (int) mScaleFunction.evaluateLong(this) : 100;
		mAngle = (mAngleFunction != null) ? (int) mAngleFunction.evaluateLong(this) : 0;
		mAlpha = (mAlphaFunction != null) ? (int) mAlphaFunction.evaluateLong(this) : 255;
		return true;
	}
}
