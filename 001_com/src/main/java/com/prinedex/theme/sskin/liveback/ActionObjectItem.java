/*
 * A drawable sprite whose image and default position, angle, scale and alpha come from an
 * ActionObjectType, and which can override any of these with expressions read from an <instance>
 * element. The type builds the item, then identify copies the image, its size and the trigger
 * list, and evaluates each property from the item's own Function if one is set, else from the
 * type's, else from a fixed default. For items declared in the scheme, loadScheme runs after
 * identify and evaluates the item's own expressions again, so those overrides win. draw moves,
 * rotates, scales and fades the canvas, then either passes rendering to an attached Effect or
 * draws the bitmap. Action and lifecycle calls go to the item's Actioner when one exists, and
 * touch, context and fit-ratio queries go through the type's ObjectManager.
 */
package com.prinedex.theme.sskin.liveback;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;

import com.prinedex.theme.sskin.AbstractThemePackage;
import com.prinedex.theme.sskin.liveback.action.ActionTarget;
import com.prinedex.theme.sskin.liveback.action.Actioner;
import com.prinedex.theme.sskin.liveback.action.Function;
import com.prinedex.theme.sskin.liveback.common.DebugInfo;
import com.prinedex.theme.sskin.liveback.common.Scheme;
import com.prinedex.theme.sskin.liveback.effect.Effect;
import com.prinedex.theme.sskin.liveback.effect.EffectTarget;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ActionObjectItem extends ObjectItem implements ActionTarget.ObjectActionTarget, EffectTarget {
		/**
		 * One Paint shared by every instance. Each draw sets only its alpha before drawing, so any
		 * other setting made on it carries over to every item.
		 */
		private static Paint sPaint = new Paint();
		/**
		 * When non-null, draw hands rendering to this effect instead of drawing mImage directly.
		 */
		private Effect mEffect;
		
		/**
		 * Intrinsic size of the image taken in identify. It is the pivot for rotation and scaling
		 * and is what the effect sees as its size; setImage does not change it.
		 */
		private int mWidth;
		private int mHeight;
        /**
         * Each Function stays null when its attribute is absent; identify then falls back to the
         * type's function or a default.
         */
        private Function mLeftFunction;
        private Function mTopFunction;

        /**
         * Rotation in degrees. 0 or any multiple of 360 skips the rotate call.
         */
        private int mAngle = 0;
        private Function mAngleFunction;
        
        private BitmapDrawable mImage;
        /**
         * The image drawn by drawAfter, set together with mImageName through setToImage.
         */
        private BitmapDrawable mToImage;
        private String mImageName;
        
        
        /**
         * Passed unchanged to Effect.draw.
         */
        private boolean mTransitionDirectionToLeft = false;
        
        /**
         * Stored unclamped. draw clamps it to 0..255 and multiplies it with the caller's paint
         * alpha.
         */
        private int mAlpha = 255;
        private Function mAlphaFunction;

        /**
         * Scale in percent; 100 means no scaling.
         */
        private int mScale = 100;
        private Function mScaleFunction;        

		/**
		 * The Actioner targets this item and is attached to the type's Actioner. mImage stays null
		 * until identify runs, so draw must not be called before identify.
		 */
		public ActionObjectItem(ActionObjectType type) {
			mActioner = new Actioner(this);
            mActioner.attach(type.getActioner());
		}

		/**
		 * Expects the parser on the <instance> start tag. It reads events until the matching end
		 * tag, using schemeTags as a stack of open tags. Each known attribute is compiled into a
		 * Function, and a syntax error or an unknown attribute fails the load.
		 */
		public boolean loadScheme(XmlPullParser parser, AbstractThemePackage atp) {
			ArrayList<String> schemeTags = new ArrayList<String>();
	        try
	        {
	            while (true)
	            {            	
	                // The event is read before parser.next(), so the first pass handles the start
	                // tag the caller is already positioned on.
	                int eventType = parser.getEventType();
                    String tag = parser.getName();
	                if (eventType == XmlPullParser.START_TAG)
	                { 
	                    if (tag.equals("instance"))
	                    {
		                	int size = parser.getAttributeCount();
		        			for (int i=0; i<size; i++) {
		        				String attrName  = parser.getAttributeName(i);
		        				String attrValue = parser.getAttributeValue(i);
		        				if (attrName.equals("name")) {
		        					mActioner.setActionerId(attrValue);
		        				} else if(attrName.equals("left")) {
		        					mLeftFunction = Function.getFunction(new StringBuffer(attrValue));
		    	        			if (mLeftFunction == null)
		    	        			{
		    						    return Scheme.schemeFail("function or condition syntax error",
		                                parser.getLineNumber());	    	        				
		    	        			}
		        				} else if(attrName.equals("top")) {
		        					mTopFunction = Function.getFunction(new StringBuffer(attrValue));
		    	        			if (mTopFunction == null)
		    	        			{
		    						    return Scheme.schemeFail("function or condition syntax error",
		                                parser.getLineNumber());	    	        				
		    	        			}
		        				} else if(attrName.equals("state")) {
		        					mActioner.setActionState(attrValue);
		        				} else if(attrName.equals("alpha")) {
		        					mAlphaFunction = Function.getFunction(new StringBuffer(attrValue));
		    	        			if (mAlphaFunction == null)
		    	        			{
		    						    return Scheme.schemeFail("function or condition syntax error",
		                                parser.getLineNumber());	    	        				
		    	        			}
		        				} else if(attrName.equals("angle")) {
		        					mAngleFunction = Function.getFunction(new StringBuffer(attrValue));
		    	        			if (mAngleFunction == null)
		    	        			{
		    						    return Scheme.schemeFail("function or condition syntax error",
		                                parser.getLineNumber());	    	        				
		    	        			}
		        				} else if(attrName.equals("scale")) {
		        					mScaleFunction = Function.getFunction(new StringBuffer(attrValue));
		    	        			if (mScaleFunction == null)
		    	        			{
		    						    return Scheme.schemeFail("function or condition syntax error",
		                                parser.getLineNumber());	    	        				
		    	        			}
		        				} else {
		                            return Scheme.schemeFail("unknown attribute " + attrName,
	                                parser.getLineNumber());	        					
		        				}
		        			}
                            DebugInfo.logScheme("[SimpleObjectItem.loadScheme]<" + tag + ">");
	                        schemeTags.add(tag);
	                        
	                    } else {
		                    // A nested start tag other than instance ends the load with false,
		                    // without going through Scheme.schemeFail.
		                    return false;
	                    }
	                }
	                else if (eventType == XmlPullParser.END_TAG)
	                { // End tag
	                    String openTag = schemeTags.get(schemeTags.size() - 1);
	                    DebugInfo.logScheme("[SimpleObjectItem.loadScheme]</" + parser.getName() + ">");                    
	                    // The closing tag must match the most recently opened one, or the scheme
	                    // is rejected.
	                    if (openTag.equals(parser.getName()))
	                    { // Valid end
	                        schemeTags.remove(schemeTags.size() - 1);
	                        
	                        if (openTag.equals("instance"))
	                        { // End of tag <instance>
	                            // Leaves the parser on </instance>. The caller's loop advances
	                            // past it with its own parser.next().
	                            break;
	                        }
	                    } else {
	                    	DebugInfo.logScheme("[SimpleObjectItem.loadScheme]loadScheme : not match tag!");
	                        return Scheme.schemeFail("invalid scheme", parser.getLineNumber());	                    	
	                    }
	                }	            	
	                
	                parser.next();
	            }
	        }
	        catch (XmlPullParserException e)
	        {
	            e.printStackTrace();
	            return Scheme.schemeFail("unknown error");
	        }
	        catch (IOException e)
	        {
	            e.printStackTrace();
	            return Scheme.schemeFail("unknown error");
	        }
	        
	        // Re-evaluated here because identify already ran before parsing, when these item
	        // functions were still null and the type's values or defaults were used instead.
	        if (mLeftFunction != null) mXY.x = (int) mLeftFunction.evaluateLong(this);
	        if (mTopFunction != null)  mXY.y = (int) mTopFunction.evaluateLong(this);
	        if (mAlphaFunction != null) mAlpha = (int) mAlphaFunction.evaluateLong(this);
	        if (mScaleFunction != null) mScale = (int) mScaleFunction.evaluateLong(this);                    
	        if (mAngleFunction != null) mAngle = (int) mAngleFunction.evaluateLong(this);
		    schemeTags.clear();
			return true;
		}

		@Override
		public void draw(Canvas canvas, Paint paint) {
			// save and restore keep this item's translate, rotate and scale from leaking into
			// later draws on the same canvas.
			canvas.save();
			
			canvas.translate(mXY.x, mXY.y);
			// Rotation is about the image centre in local coordinates after the translate. For
			// example, a 100x60 image at angle 90 pivots at (50,30), while 720 skips the rotation.
			if (mAngle % 360 != 0) {
				canvas.rotate(mAngle, mWidth/2, mHeight/2);
			}

			if (mScale != 100) {
				// For example, mScale 150 gives a factor of 1.5f around the same centre, and 50
				// halves the size.
				canvas.scale(mScale/100.0f, mScale/100.0f, mWidth/2, mHeight/2);
			}

			int pa = paint != null ? paint.getAlpha() : 255;
			// Multiplies the int product by 1/255 as a float and truncates. For example, paint
			// alpha 128 and mAlpha 128 give 16384/255.0 = 64.25, which becomes 64; mAlpha 300
			// clamps to 255 and leaves 128.
			pa = (int) (pa * Math.min(255, Math.max(0, mAlpha)) / 255.0f);
			sPaint.setAlpha(pa);

			if (mEffect != null) {
				// The effect gets this item as its EffectTarget and can call back drawBefore and
				// drawAfter on the already transformed canvas.
				mEffect.draw(canvas, this, mTransitionDirectionToLeft, sPaint);
			}
			else {
				// A null or recycled bitmap is skipped silently rather than drawn.
				if (mImage.getBitmap() != null && !mImage.getBitmap().isRecycled()) {
					canvas.drawBitmap(mImage.getBitmap(), 0, 0, sPaint);					
				}
			}
			canvas.restore();		
		}

		@Override
		public void next() {			
		}

		@Override
		public void recycle() {
	        if (mActioner != null)
	        	mActioner.recycle();	            
		}

		@Override
		public void apply() {
	        if (mActioner != null) {
	        	mActioner.apply();
	        }
		}

		@Override
		public void pause() {
	        if (mActioner != null)
	        	mActioner.pause();	            		
		}

		@Override
		public void resume() {
	        if (mActioner != null)
	        	mActioner.resume();	            			
		}

		@Override
		public void bind(boolean b) {
	        if (mActioner != null)
	        	mActioner.bind(b);	            			
		}

		/**
		 * Used by the type's plain newObjectItem. The Actioner's state is taken from the type only
		 * when none was set. Each property evaluates with this item as context. For example, with
		 * no left function on the item or the type, x becomes 0, and with no scale function on
		 * either, scale is 100.
		 */
		public void identify(ActionObjectType type) {
			mType = type;
			mActioner.setTriggerItemList(mType.mActioner.getTriggerItemList());
			if (mActioner.getActionState() == null) {
				mActioner.setActionState(type.getActioner().getActionState());
			}
		
			mImage = type.mImage;
			mImageName = type.mImageName;
			mWidth  = mImage.getIntrinsicWidth();
			mHeight = mImage.getIntrinsicHeight();
			
			mXY.x = (int) (mLeftFunction != null ? mLeftFunction.evaluateLong(this) : type.mLeftFunction != null ? type.mLeftFunction.evaluateLong(this) : 0);
			mXY.y = (int) (mTopFunction != null ? mTopFunction.evaluateLong(this) : type.mTopFunction != null ? type.mTopFunction.evaluateLong(this) : 0);
			mScale = (int) (mScaleFunction != null ? mScaleFunction.evaluateLong(this) : type.mScaleFunction != null ? type.mScaleFunction.evaluateLong(this) : 100);
			mAngle = (int) (mAngleFunction != null ? mAngleFunction.evaluateLong(this) : type.mAngleFunction != null ? type.mAngleFunction.evaluateLong(this) : 0);
			mAlpha = (int) (mAlphaFunction != null ? mAlphaFunction.evaluateLong(this) : type.mAlphaFunction != null ? type.mAlphaFunction.evaluateLong(this) : 255);
		}

		/**
		 * Used for items created at a given point. The left and top functions are bypassed in
		 * favour of x and y. Unlike the other identify, mImageName is not copied from the type.
		 */
		public void identify(ActionObjectType type, int x, int y) {
			mType = type;
			mActioner.setTriggerItemList(mType.mActioner.getTriggerItemList());
			if (mActioner.getActionState() == null) {
				mActioner.setActionState(type.getActioner().getActionState());
			}
			mXY.x = x;
			mXY.y = y;
			mImage = type.mImage;
			
			mWidth  = mImage.getIntrinsicWidth();
			mHeight = mImage.getIntrinsicHeight();
			mScale = (int) (mScaleFunction != null ? mScaleFunction.evaluateLong(this) : type.mScaleFunction != null ? type.mScaleFunction.evaluateLong(this) : 100);
			mAngle = (int) (mAngleFunction != null ? mAngleFunction.evaluateLong(this) : type.mAngleFunction != null ? type.mAngleFunction.evaluateLong(this) : 0);
			mAlpha = (int) (mAlphaFunction != null ? mAlphaFunction.evaluateLong(this) : type.mAlphaFunction != null ? type.mAlphaFunction.evaluateLong(this) : 255);
		}

		@Override
		public void setPosition(int x, int y) {
			mXY.x = x;
			mXY.y = y;
		}

		@Override
		public int getPosX() {
			return mXY.x;
		}

		@Override
		public int getPosY() {
			return mXY.y;
		}

		@Override
		public void startUpdate() {
            if (mType.mObjectManager != null)
            	mType.mObjectManager.resumeUpdate();
		}

		@Override
		public void stopUpdate() {
            if (mType.mObjectManager != null)
            	mType.mObjectManager.pauseUpdate();
		}	
		
		@Override
		public void setAngle(int angle) {
			mAngle = angle;	
		}
		
		@Override
		public int getAngle() {
			return mAngle;	
		}

		@Override
		public void setImage(BitmapDrawable image) {
			mImage = image;
		}
		
		@Override
		public void setToImage(BitmapDrawable image, String imageName) {
			mToImage = image;
			mImageName = imageName;
		}		
		
		@Override
		public String getImageName() {
			return mImageName;
		}				

		@Override
		public void drawAfter(Canvas canvas, Paint paint) {
			// Draws at the origin because draw has already translated the canvas. It draws nothing
			// if no target image was set.
			if (mToImage != null) {
				canvas.drawBitmap(mToImage.getBitmap(), 0, 0, paint);				
			}
		}

		@Override
		public void drawBefore(Canvas canvas, Paint paint) {
			canvas.drawBitmap(mImage.getBitmap(), 0, 0, paint);
		}

		@Override
		public void setEffect(Effect effect, boolean transitionDirectionToLeft) {
			mEffect = effect;
			mTransitionDirectionToLeft = transitionDirectionToLeft;
		}
		
		@Override
		public int getAlpha() {
			return mAlpha;
		}

		@Override
		public void setAlpha(int alpha) {
			mAlpha = alpha;
		}

		@Override
		public int getScale() {
			return mScale;
		}

		@Override
		public void setScale(int scale) {
			mScale = scale;	
		}

		@Override
		public int getLeftPosition() {
			return mXY.x;
		}

		@Override
		public int getTopPosition() {
			return mXY.y;
		}

		@Override
		public int getWidth() {
			return mWidth;
		}

		@Override
		public int getHeight() {
			return mHeight;
		}
		
		@Override
		public void setActionState(String state) {
	        if (mActioner != null)
	        	mActioner.setActionState(state);
		}

		@Override
		public Actioner getActioner() {
			return mActioner;
		}

		
		@Override
		public void pauseAction() {
	        if (mActioner != null)
	        	mActioner.pauseAction();
		}

		@Override
		public void resumeAction() {
	        if (mActioner != null)
	        	mActioner.resumeAction();
		}

		@Override
		public void cancelAction() {
	        if (mActioner != null)
	        	mActioner.cancelAction();
		}

		@Override
		public void enableTrigger(String name, boolean enable) {
	        if (mActioner != null)
	        	mActioner.enableTrigger(name, enable);
		}

		@Override
		public boolean isTriggerEnable(String name) {
			return mActioner != null ?  mActioner.isTriggerEnable(name) : false;
		}

		@Override
		public void remove() {
			cancelAction();
            if (mType.mObjectManager != null)
    	        mType.mObjectManager.removeObject(this, false);
		}

		@Override
		public Actioner getActionerById(String id) {
			return mActioner != null ?  mActioner.getActionerById(id) : null;
		}

		@Override
		public int getTouchX() {
			return mType.mObjectManager.getTouchX();
		}

		@Override
		public int getTouchY() {
			return mType.mObjectManager.getTouchY();
		}

		@Override
		public ActionTarget getActionTarget(String id) {
			if (mActioner != null) {
				Actioner actioner = mActioner.getActionerById(id);
				return actioner != null ? actioner.getActionTarget() : null;				
			}
			return null;
		}

		@Override
		public Context getContext() {
			return mType.mObjectManager.getContext();
		}

		@Override
		public int getEffectWidth() {
			return getWidth();
		}

		@Override
		public int getEffectHeight() {
			return getHeight();
		}

		@Override
		public float getFitRatioHeight() {
			return mType.mObjectManager.getFitRatioHeight();
		}

		@Override
		public float getFitRatioWidth() {
			return mType.mObjectManager.getFitRatioWidth();
		}		
}
