/*
 * Draws the number given to setValue as a row of digit images. loadScheme reads the component's
 * element. src supplies ten digit drawables, either as a ';' list or as one image split into ten.
 * Each num child becomes an ImageComponent for one digit position, and trigger and action children
 * go to Component's loader. draw picks the drawable for each position, then draws the positions
 * inside this component's translated, clipped, rotated and scaled canvas. pause, resume and apply
 * pass through to each digit component, and recycle releases the actioner and each digit
 * component.
 */
package com.prinedex.theme.sskin.liveback;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;

import com.prinedex.theme.sskin.AbstractThemePackage;
import com.prinedex.theme.sskin.liveback.action.Function;
import com.prinedex.theme.sskin.liveback.action.Trigger;
import com.prinedex.theme.sskin.liveback.common.DebugInfo;
import com.prinedex.theme.sskin.liveback.common.Scheme;

import java.util.ArrayList;
import java.util.StringTokenizer;

import org.xmlpull.v1.XmlPullParser;

class NumberItemComponent extends Component {
	
	public NumberItemComponent(Context context, ComponentManager cm,
			Component parent, String tagName) {
		super(context, cm, parent);
		mTagName = tagName;
	}
	
	/**
	 * One image per digit position, in num element order, with the first being the most
	 * significant.
	 */
	private ArrayList<ImageComponent> mNumImageComponent = new ArrayList<ImageComponent>();
	/**
	 * Drawable for each digit 0 to 9, indexed by digit value.
	 */
	private BitmapDrawable mNumDrawables[] = new BitmapDrawable[10];
	
	/**
	 * Must be non-negative, since a negative value gives a negative digit index in draw; digits
	 * beyond the number of positions are dropped.
	 */
	private int mValue;
	private String mTagName;
	
	public void setValue (int value) {
		mValue = value;
	}
	
	@Override
	public void pause() {
		super.pause();
		
		for(Component imageComponent : mNumImageComponent){
			imageComponent.pause();
		}
	}
	@Override
	public void resume() {
		super.resume();
		
		for(Component imageComponent : mNumImageComponent){
			imageComponent.resume();
		}
	}
	@Override
	public void recycle() {
		if(mActioner != null) {
			mActioner.recycle();
		}
		
		for(Component imageComponent : mNumImageComponent){
			imageComponent.recycle();
		}
	}
	
	@Override
	public void apply() {
		super.apply();
		for(Component imageComponent : mNumImageComponent) {
			imageComponent.apply();
		}
	}
	@Override
	public void draw(Canvas canvas, Paint extPaint) {
	    // The caller's paint alpha is scaled by mAlpha clamped to 0..255; 200 * 100 / 255.0 =
	    // 78.4, truncated to 78. A result of 0 skips drawing.
	    int derivedAlpha = extPaint != null ? extPaint.getAlpha() : 255;
		int alpha = (int) (derivedAlpha * Math.min(255, Math.max(0, mAlpha)) / 255.0f);
		
		if (alpha == 0) {
			return;
		} else {
			canvas.save();
			
			// Children are drawn after this translation, so their positions are relative to this
			// component, and nothing outside mWidth by mHeight shows.
			canvas.translate(mPosX, mPosY);
			canvas.clipRect(0, 0, mWidth, mHeight);
			
			// Rotation and scaling pivot on the component's centre; multiples of 360 degrees and
			// scale 100 skip the transform.
			if(mAngle % 360 != 0) {
				canvas.rotate((float) mAngle, mWidth / 2, mHeight / 2);
			}
			
			if (mScale != 100) {
				canvas.scale(mScale / 100.0f, mScale / 100.0f, mWidth / 2, mHeight / 2);
			}
			
			// mPaint is reused across draws: it copies the caller's paint when one is given, takes
			// the combined alpha, and is passed to each digit.
			final Paint paint = mPaint;
			
			if (extPaint != null) {
				paint.set(extPaint);
			}
			
			paint.setAlpha(alpha);
			
			int size = mNumImageComponent.size();
			
			// each digit image shows one decimal digit of mValue, most significant first
			for (int i = 0; i < mNumImageComponent.size(); i++) {
				if (size-1 == i) {
					mNumImageComponent.get(i).setImage(mNumDrawables[mValue % 10]);
				} else {
					// Trace with three positions and mValue 472: i=0 gives divid 100 and (472 %
					// 1000) / 100 = 4, and i=1 gives divid 10 and (472 % 100) / 10 = 7. The last
					// position takes 472 % 10 = 2, and mValue 1472 also shows 472.
					int divid = (int) Math.pow(10, size - (i + 1)); 
					int nNum = (mValue % (divid * 10 ) ) / divid; 
					mNumImageComponent.get(i).setImage(mNumDrawables[nNum]);
				}
			}
			
			for(Component imageComponent : mNumImageComponent){
				imageComponent.draw(canvas, paint);
			}
			
			canvas.restore();
		}

	}
	@Override
	public boolean loadScheme(XmlPullParser parser, AbstractThemePackage themePackage) {
		// Starts on the parser's current event, which must be this component's start tag; children
		// are accepted only while that tag is the innermost open element.
		ArrayList<String> schemeStack = new ArrayList<String>();

		try {
			while (true) {

				int eventType = parser.getEventType();
				String tagName = parser.getName();

				if (eventType == XmlPullParser.START_TAG) {

					if (tagName.equals(mTagName)) {
						int attributeCnt = parser.getAttributeCount();

						for (int i = 0; i < attributeCnt; i++) {
							String attribute = parser.getAttributeName(i);

							String val = parser.getAttributeValue(i);
							if (attribute.equals("src")) {
								if( val.length() > 0 ) {
									StringTokenizer stringTokenizer = new StringTokenizer(val, ";");
									// The list form needs a ';' after the first character;
									// "0.png;1.png;...;9.png" fills slots 0 to 9 in order. A
									// single name loads one image into mBackground, which is cut
									// into ten after parsing. An eleventh name overruns the array,
									// and the caught exception fails the load.
									if(stringTokenizer.hasMoreTokens() && val.indexOf(";") > 0){
										int indx = 0;
										while (stringTokenizer.hasMoreTokens()) {
											String str = stringTokenizer.nextToken();
											
											BitmapDrawable bitmapDrawable = 
												(BitmapDrawable) themePackage.getThemedDrawableLiveback("metainfo/liveback/" + str, true, false);
											if (bitmapDrawable == null) {
												return Scheme
														.schemeFail("resource not found "
																+ str,
																parser.getLineNumber());								
											} else {
												bitmapDrawable.setBounds(0, 0, 
														bitmapDrawable.getIntrinsicWidth(), bitmapDrawable.getIntrinsicHeight());
												mNumDrawables[indx++] = bitmapDrawable;
											}
										}
									}else{
										BitmapDrawable bitmapDrawable = 
											(BitmapDrawable) themePackage.getThemedDrawableLiveback("metainfo/liveback/" + val, true, false);
										if (bitmapDrawable == null) {
											return Scheme.schemeFail("resource not found "
													+ val, parser.getLineNumber());
										} else {
											bitmapDrawable.setBounds(0, 0, 
													bitmapDrawable.getIntrinsicWidth(), bitmapDrawable.getIntrinsicHeight());
											mBackground = bitmapDrawable;
										}
									}
								}
							} else if (attribute.equals("left")) {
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
							}
						}
						
						DebugInfo.logScheme("[NumberItemComponent.loadScheme]<" + tagName + ">");
						schemeStack.add(tagName);
					} else if (tagName.equals("num")) {
						if (!schemeStack.get(schemeStack.size() - 1)
								.equals(mTagName)) {

							return Scheme.schemeFail("invalid scheme",
									parser.getLineNumber());
						} else {
							// Each num child is parsed by a new ImageComponent, with the num tag
							// registered on it only while its loadScheme runs; the order of num
							// elements sets the digit positions.
							ImageComponent imageComponent = new ImageComponent(mContext, mComponentManager, this);
					    	imageComponent.addScheme(tagName);
					    	if(!imageComponent.loadScheme(parser, themePackage)){
					    		return false;
					    	}
					    	imageComponent.deleteScheme(tagName);
					    	mNumImageComponent.add(imageComponent);
				    	}
					} else if (Trigger.isTrigger(tagName)) {
						if (!schemeStack.get(schemeStack.size() - 1).equals(mTagName)) {
							return Scheme.schemeFail("invalid scheme", parser.getLineNumber());
						} else {
							// Triggers and actions are parsed by Component's loader, not by this
							// class's override.
							if (!super.loadScheme(parser, themePackage)) {
								return false;
							}
						}
					} else if (tagName.equals("action")) {
						if (!schemeStack.get(schemeStack.size() - 1).equals(mTagName)) {
							return Scheme.schemeFail("invalid scheme", parser.getLineNumber());
						}
						if (!super.loadScheme(parser, themePackage)) {
							return false;
						}
					}

					else {
						return Scheme.schemeFail("unknown element " + tagName, parser.getLineNumber());
					}
				} else if (eventType == XmlPullParser.END_TAG){
					// A closing tag must match the innermost open element; this component's own
					// end tag finishes the parse.
					String endTagName = schemeStack.get(schemeStack
							.size() - 1);
					DebugInfo.logScheme("[NumberItemComponent.loadScheme]</" + parser.getName() + ">");
					
					if (!endTagName.equals(parser.getName())) {
						DebugInfo.logScheme("[NumberItemComponent.loadScheme]loadScheme : not match tag!");
						return Scheme.schemeFail("invalid scheme",
								parser.getLineNumber());
					} else {
						schemeStack.remove(schemeStack.size() - 1);
					}

					if (endTagName.equals(mTagName)) {
						break;
					}
				}
				
				parser.next();
			}
		} catch (Exception e) {
			// Any exception aborts the load with a generic scheme failure.
			e.printStackTrace();
			return Scheme.schemeFail("unknown error");
		}
		
		// Without a strip image, only the width and height expressions set the size; with one, its
		// intrinsic size fills any missing dimension before it is split.
		if( mBackground == null ) {
			if( mWidthFunction != null ) {
				mWidth = (int) mWidthFunction.evaluateLong(this);
			}
			if( mHeightFunction != null ) {
				mHeight = (int) mHeightFunction.evaluateLong(this);
			}
		} else {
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
			
			// a single source image is split into one drawable per digit
			for(int i =0; i< mNumDrawables.length; i++){								    	
				BitmapDrawable bitmap = (BitmapDrawable)extractDrawable(mContext, mBackground, mNumDrawables.length, i);
				mNumDrawables[i] = bitmap;
			}		
			
			// Cleared once split, so only the ten pieces are kept.
			mBackground = null;
		}
		
		// Defaults when absent: position 0,0, scale 100 (no scaling in draw), angle 0 and alpha
		// 255 (fully opaque).
		mPosX = (mLeftFunction != null) ? (int) mLeftFunction.evaluateLong(this) : 0;
		mPosY = (mTopFunction != null) ? (int) mTopFunction.evaluateLong(this) : 0;
		mScale = (mScaleFunction != null) ? (int) mScaleFunction.evaluateLong(this) : 100;
		mAngle = (mAngleFunction != null) ? (int) mAngleFunction.evaluateLong(this) : 0;
		mAlpha = (mAlphaFunction != null) ? (int) mAlphaFunction.evaluateLong(this) : 255;
		return true;
	}
}
