/*
 * Drives a live-background layer whose items drift across the screen in one of four directions,
 * each with a random speed, angle, start point and end point. loadScheme reads the attributes of
 * an <object> element from an XmlPullParser into the fields below; if creationInterval is positive
 * it builds a runnable that resume() posts to a Handler. Each run asks newObjectItem for an item,
 * hands it to the object manager and reposts itself. On every next() an item moves by its weighted
 * deltas plus the type's shared touch-tracking delta, and it asks the manager to remove it once
 * the next step would pass its end coordinate. Items are taken from and returned to one static
 * pool, capped at 100 and shared by every instance.
 */
package com.prinedex.theme.sskin.liveback;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;

import com.prinedex.theme.sskin.AbstractThemePackage;
import com.prinedex.theme.sskin.liveback.common.DebugInfo;
import com.prinedex.theme.sskin.liveback.common.Scheme;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FlowObjectType extends ObjectType {
	public static final int THEME_OBJECTTYPE_DIRECTION_DOWN = 0;
	public static final int THEME_OBJECTTYPE_DIRECTION_UP = 1;
	public static final int THEME_OBJECTTYPE_DIRECTION_RIGHT = 2;
	public static final int THEME_OBJECTTYPE_DIRECTION_LEFT = 3;
	
	/**
	 * Holds the value from getDirection and defaults to 0 (down) when no direction attribute is
	 * given; a value matching none of the four constants leaves items unmoved in next().
	 */
	int mDirection;
	/**
	 * Angles are in degrees, measured from the main axis of travel, and are converted to radians
	 * with ANGLE_FACTOR when an item is identified.
	 */
	private float mMinAngle;
	private float mMaxAngle;
	/**
	 * Bounds of the per-step displacement, in coordinate units added on each next() call before
	 * weighting.
	 */
	private int mMinSpeed;
	private int mMaxSpeed;
	/**
	 * Each start or end bound is an integer plus a flag; when the flag is set, the integer is a
	 * percentage of the manager's width (X) or height (Y), resolved per item, so "25%" on a width
	 * of 1080 gives 270.
	 */
	private boolean mIsStartXMinRatio;
	private int mStartXMin;
	private boolean mIsStartXMaxRatio;
	private int mStartXMax;
	private boolean mIsStartYMinRatio;
	private int mStartYMin;
	private boolean mIsStartYMaxRatio;
	private int mStartYMax;
	private boolean mIsEndXMinRatio;
	private int mEndXMin;
	private boolean mIsEndXMaxRatio;
	private int mEndXMax;
	private boolean mIsEndYMinRatio;
	private int mEndYMin;
	private boolean mIsEndYMaxRatio;
	private int mEndYMax;	
	
	/**
	 * Drawn for every item of this type; its intrinsic size also gives each item's width and
	 * height.
	 */
	private BitmapDrawable mImage;
	
	/**
	 * setDelta and clearDelta only change the tracking deltas when this is true.
	 */
	boolean mTouchTracking;
	
	/**
	 * Added to the cross-axis coordinate of every item of this type on each next(), until
	 * clearDelta resets them.
	 */
	int mTrackingDeltaX = 0;
	int mTrackingDeltaY = 0;
	
	/**
	 * Created lazily on first use; a Handler built with no arguments binds to the looper of the
	 * calling thread.
	 */
	private Handler mHandler = null;
	private ObjectCreateRunnable mCreateRunnable = null;
	
	private static final int MAX_POOL_SIZE = 100;
	/**
	 * Static, so items recycled by one type can be obtained and re-identified by another.
	 */
	private static ArrayList<FlowObjectItem> sPool =
		new ArrayList<FlowObjectItem>();	
	
	public FlowObjectType(ObjectManager objectManager) {
		super(objectManager);
	}

	@Override
	public boolean loadScheme(XmlPullParser parser,
			AbstractThemePackage themePackage) {
		// Used as a tag stack, so each end tag can be checked against the most recent start tag it
		// pushed.
		ArrayList<String> tagList = new ArrayList<String>();
		String parsingTag ;
		int eventType ;
		String attrName;
		String attrValue;
		
		try {
			// Starts at the parser's current event rather than advancing first, so the caller must
			// leave the parser at or before the <object> start tag; the loop ends at the matching
			// </object>.
			while (true) {
				eventType = parser.getEventType();
				parsingTag = parser.getName();
				
				if (eventType == XmlPullParser.START_TAG) {
					if (parsingTag.equals("object")) {
						int attrCount = parser.getAttributeCount();
						for(int i = 0; i < attrCount; i++) {
							attrName = parser.getAttributeName(i);
							attrValue = parser.getAttributeValue(i);
						
							if (attrName.equals("src")) {
								mImage = (BitmapDrawable) themePackage
										.getThemedDrawableLiveback("metainfo/liveback/" + attrValue, true, false);
								if (mImage == null) {
									return Scheme.schemeFail("resource not found "
											+ attrValue, parser.getLineNumber());
								}
								mImage.setBounds(0, 0,
										mImage.getIntrinsicWidth(),
										mImage.getIntrinsicHeight());
							} else if (attrName.equals("creationInterval")) {
								// Used as a millisecond delay by postDelayed in resume() and in
								// the creation runnable.
								mCreationInterval = Integer.parseInt(attrValue); 
							} else if (attrName.equals("direction")) {
								// The value is first checked against the scheme's list of allowed
								// directions, then mapped to a constant.
								boolean found = false;
								for (int k = 0; k < Scheme.PROPERTY_OBJECT_DIRECTION_VALUE.length; k++) {
									if (attrValue.equals(Scheme.PROPERTY_OBJECT_DIRECTION_VALUE[k])) {
										found = true;
										break;
									}
								}
								if (!found) {
									return Scheme.schemeFail("unknown attribute value", parser.getLineNumber());
								}
								mDirection = getDirection(attrValue);
							} else if (attrName.equals("minAngle")) {
								mMinAngle = Float.parseFloat(attrValue);
							} else if (attrName.equals("maxAngle")) {
								mMaxAngle = Float.parseFloat(attrValue);
							} else if (attrName.equals("startMinX")) {
								// For "50%", only the text before the first '%' is parsed, giving
								// 50 with the ratio flag set; a plain "50" gives 50 pixels with
								// the flag cleared.
								if(attrValue.contains("%")) {
									mIsStartXMinRatio = true;
									mStartXMin = Integer.parseInt(attrValue.substring(0, attrValue.indexOf("%")));
								} else {
									mIsStartXMinRatio = false;
									mStartXMin = Integer.parseInt(attrValue); 
								}
							} else if (attrName.equals("startMaxX")) {
								if(attrValue.contains("%")) {
									mIsStartXMaxRatio = true;
									mStartXMax = Integer.parseInt(attrValue.substring(0, attrValue.indexOf("%")));
								} else {
									mIsStartXMaxRatio = false;
									mStartXMax = Integer.parseInt(attrValue); 
								}
							} else if (attrName.equals("startMinY")) {
								if(attrValue.contains("%")) {
									mIsStartYMinRatio = true;
									mStartYMin = Integer.parseInt(attrValue.substring(0, attrValue.indexOf("%")));
								} else {
									mIsStartYMinRatio = false;
									mStartYMin = Integer.parseInt(attrValue); 
								}
							} else if (attrName.equals("startMaxY")) {
								if(attrValue.contains("%")) {
									mIsStartYMaxRatio = true;
									mStartYMax = Integer.parseInt(attrValue.substring(0, attrValue.indexOf("%")));
								} else {
									mIsStartYMaxRatio = false;
									mStartYMax = Integer.parseInt(attrValue); 
								}
							} else if (attrName.equals("endMinX")) {
								if(attrValue.contains("%")) {
									mIsEndXMinRatio = true;
									mEndXMin = Integer.parseInt(attrValue.substring(0, attrValue.indexOf("%")));
								} else {
									mIsEndXMinRatio = false;
									mEndXMin = Integer.parseInt(attrValue); 
								}
							} else if (attrName.equals("endMaxX")) {
								if(attrValue.contains("%")) {
									mIsEndXMaxRatio = true;
									mEndXMax = Integer.parseInt(attrValue.substring(0, attrValue.indexOf("%")));
								} else {
									mIsEndXMaxRatio = false;
									mEndXMax = Integer.parseInt(attrValue); 
								}
							} else if (attrName.equals("endMinY")) {
								if(attrValue.contains("%")) {
									mIsEndYMinRatio = true;
									mEndYMin = Integer.parseInt(attrValue.substring(0, attrValue.indexOf("%")));
								} else {
									mIsEndYMinRatio = false;
									mEndYMin = Integer.parseInt(attrValue); 
								}
							} else if (attrName.equals("endMaxY")) {
								if(attrValue.contains("%")) {
									mIsEndYMaxRatio = true;
									mEndYMax = Integer.parseInt(attrValue.substring(0, attrValue.indexOf("%")));
								} else {
									mIsEndYMaxRatio = false;
									mEndYMax = Integer.parseInt(attrValue); 
								}
							} else if (attrName.equals("minSpeed")) {
								mMinSpeed = Integer.parseInt(attrValue);
							} else if (attrName.equals("maxSpeed")) {
								mMaxSpeed = Integer.parseInt(attrValue);
							} else if (attrName.equals("touchTracking")) {
								mTouchTracking = Boolean.parseBoolean(attrValue);								
							} else {
								// Any attribute not listed above fails the whole scheme.
								return Scheme.schemeFail("unknown attribute", parser.getLineNumber());
							}
						}
						DebugInfo.logScheme("[LinearMoveObjectType.loadScheme]<"+parsingTag+">");
						tagList.add(parsingTag);
					} 
				} else if (eventType == XmlPullParser.END_TAG) {
					String popTag = tagList.get(tagList.size() - 1);
					DebugInfo.logScheme("[LinearMoveObjectType.loadScheme]</"+parser.getName()+">");
					// A closing tag that differs from the top of the stack is treated as a
					// malformed scheme.
					if (!popTag.equals(parser.getName())) {
						DebugInfo.logScheme("[LinearMoveObjectType.loadScheme]" + "loadScheme : not match tag!");
						return Scheme.schemeFail("invalid scheme",
								parser.getLineNumber());
					}
					tagList.remove(tagList.size() - 1);
					if (popTag.equals("object")) {
						// Breaking here skips parser.next(), so the parser is left on the
						// </object> end tag.
						break;
					}
				}
				parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			return Scheme.schemeFail("unknown error");
		} catch (IOException e) {
			e.printStackTrace();
			return Scheme.schemeFail("unknown error");
		}
		
		// With no positive interval there is no runnable, so pause() and resume() schedule
		// nothing.
		if (mCreationInterval > 0) {
			mCreateRunnable = new ObjectCreateRunnable(this);
		}
		tagList.clear();
		return true;
	}

	@Override
	public ObjectItem newObjectItem() {
		// obtain has already run identify(this); calling identify again here draws a fresh random
		// speed, angle, start and end.
		FlowObjectItem object = obtain(this);
		object.identify(this);
		return object;
	}
	
	@Override
	public ObjectItem newObjectItem(int x, int y) {
		FlowObjectItem object = obtain(this);
		// The start point comes from the caller, but the end point is still drawn at random from
		// the end ranges.
		object.identify(this, x, y);
		return object;
	}
	
	private void draw(Canvas canvas, Paint paint, int x, int y) {
		// Skips drawing once the shared bitmap has been recycled; x and y are the bitmap's
		// top-left corner.
		if (!mImage.getBitmap().isRecycled())
			canvas.drawBitmap(mImage.getBitmap(), x, y, paint);
	}
	
	
	@Override
	public void setDelta(int dx, int dy) {
		// Outside touch-tracking mode the deltas stay at their current values, which is 0 unless
		// tracking was on earlier.
		if (mTouchTracking) {
			mTrackingDeltaX = dx;
			mTrackingDeltaY = dy;
		}		
	}
	
	@Override
	public void clearDelta() {
		// reset the tracking delta
		if (mTouchTracking) {
			mTrackingDeltaX = 0;
			mTrackingDeltaY = 0;
		}
	}	
	
	/**
	 * Returns -1 for any string other than up, down, left or right.
	 */
	static public int getDirection(String value) {
		int direction = -1;
		if (value.equals("up")) {
			direction = THEME_OBJECTTYPE_DIRECTION_UP;
		} else if (value.equals("down")) {
			direction = THEME_OBJECTTYPE_DIRECTION_DOWN;
		} else if (value.equals("left")) {
			direction = THEME_OBJECTTYPE_DIRECTION_LEFT;
		} else if (value.equals("right")) {
			direction = THEME_OBJECTTYPE_DIRECTION_RIGHT;
		}
		return direction;
	}
	
	private static class FlowObjectItem extends ObjectItem {
		
		/**
		 * Converts degrees to radians.
		 */
		private static final double ANGLE_FACTOR = Math.PI / 180;
		private int mDeltaX;
		private int mDeltaY;
		/**
		 * The type's weight at the time the weighted deltas were last computed; weighted = delta -
		 * (int)(delta * weight), so a delta of 10 with weight 0.3 moves 7 per step.
		 */
		private float mWeight;
		private int mWeightedDeltaX;
		private int mWeightedDeltaY;
		private Point mEndXY = new Point();
		
		private FlowObjectItem(FlowObjectType objectType) {
			mType = objectType;
			mWidth = objectType.mImage.getIntrinsicWidth();
			mHeight = objectType.mImage.getIntrinsicHeight();
		}
		
		@Override
		public void next() {
			// Recomputes the weighted deltas only when the type's weight has changed since they
			// were last computed.
			if(mWeight!=((FlowObjectType)mType).mWeight) {
			    mWeightedDeltaX = mDeltaX - (int)(mDeltaX * ((FlowObjectType)mType).mWeight);
			    mWeightedDeltaY = mDeltaY - (int)(mDeltaY * ((FlowObjectType)mType).mWeight);
			    mWeight = ((FlowObjectType)mType).mWeight;
			}
			
			// The main axis moves by its weighted delta and is checked against the end point; the
			// cross axis adds its weighted delta plus the tracking delta, with no bound check.
			switch (((FlowObjectType)mType).mDirection) {
			case THEME_OBJECTTYPE_DIRECTION_UP:
				// Example: y = 500, weighted dy = 20, end y = 100; the item climbs by 20 per step
				// and is removed on the step that would take y below 100, without its position
				// being updated.
				int topY = this.mXY.y - mWeightedDeltaY;
				if (topY < mEndXY.y) {
					mType.mObjectManager.removeObject(this, true);
				} else {
					this.mXY.y = topY;
					this.mXY.x = this.mXY.x + mWeightedDeltaX +
							((FlowObjectType)mType).mTrackingDeltaX ;
				}
				break;
			case THEME_OBJECTTYPE_DIRECTION_DOWN:
				int bottomY = this.mXY.y + mWeightedDeltaY;
				if (bottomY > mEndXY.y) {
					mType.mObjectManager.removeObject(this, true);
				} else {
					this.mXY.y = bottomY;
					this.mXY.x = this.mXY.x + mWeightedDeltaX +
							((FlowObjectType)mType).mTrackingDeltaX ;
				}
				break;
			case THEME_OBJECTTYPE_DIRECTION_LEFT:
				int leftX = this.mXY.x - mWeightedDeltaX;
				if (leftX < mEndXY.x) {
					mType.mObjectManager.removeObject(this, true);
				} else {
					this.mXY.x = leftX;
					this.mXY.y = this.mXY.y + mWeightedDeltaY + 
							    ((FlowObjectType)mType).mTrackingDeltaY;
				}
				break;
			case THEME_OBJECTTYPE_DIRECTION_RIGHT:
				int rightX = this.mXY.x + mWeightedDeltaX;
				if (rightX > mEndXY.x) {
					mType.mObjectManager.removeObject(this, true);
				} else {
					this.mXY.x = rightX;
					this.mXY.y = this.mXY.y + mWeightedDeltaY + 
								((FlowObjectType)mType).mTrackingDeltaY;
				}
				break;
			}
		}

		public void identify(FlowObjectType type) {
			mType = type;
			mWidth = type.mImage.getIntrinsicWidth();
			mHeight = type.mImage.getIntrinsicHeight();
			
			mWeight = type.mWeight;
			// The random offset truncates toward zero, so min 5 and max 10 give a speed of 5 to 9;
			// equal bounds always give the minimum.
			int speed = type.mMinSpeed + (int)(Math.random() * (type.mMaxSpeed - type.mMinSpeed));
			// The angle offset is a whole number of degrees, so min -30 and max 30 give -30 to 29
			// degrees.
			double angle = (type.mMinAngle + (int)(Math.random() * (type.mMaxAngle - type.mMinAngle))) * ANGLE_FACTOR;

			switch (type.mDirection) {
			case THEME_OBJECTTYPE_DIRECTION_UP:
			case THEME_OBJECTTYPE_DIRECTION_DOWN:
				// For vertical flow, angle 0 moves straight along Y and sin gives sideways drift;
				// speed 10 at 30 degrees gives dx = 5 and dy = 8 after truncation.
				mDeltaX = (int)(speed * Math.sin(angle));
				mDeltaY = (int)(speed * Math.cos(angle));
				mWeightedDeltaX = mDeltaX - (int)(mDeltaX *  mType.mWeight);
				mWeightedDeltaY = mDeltaY - (int)(mDeltaY *  mType.mWeight);				
				break;
			case THEME_OBJECTTYPE_DIRECTION_LEFT:
			case THEME_OBJECTTYPE_DIRECTION_RIGHT:
				// For horizontal flow the roles swap, so cos drives X and sin gives the vertical
				// drift.
				mDeltaX = (int)(speed * Math.cos(angle));
				mDeltaY = (int)(speed * Math.sin(angle));
				mWeightedDeltaX = mDeltaX - (int)(mDeltaX *  mType.mWeight);
				mWeightedDeltaY = mDeltaY - (int)(mDeltaY *  mType.mWeight);				
				break;
			}
			
			int screenWidth = type.mObjectManager.getWidth();
			int screenHeight = type.mObjectManager.getHeight();
			
			// Percent bounds are resolved against the manager's size at the moment the item is
			// identified.
			int startXMin = type.mIsStartXMinRatio ? (int) (type.mStartXMin / 100f * screenWidth) : type.mStartXMin;
			int startXMax = type.mIsStartXMaxRatio ? (int) (type.mStartXMax / 100f * screenWidth) : type.mStartXMax;
			int startYMin = type.mIsStartYMinRatio ? (int) (type.mStartYMin / 100f * screenHeight) : type.mStartYMin;
			int startYMax = type.mIsStartYMaxRatio ? (int) (type.mStartYMax / 100f * screenHeight) : type.mStartYMax;
			
			// The start is random in [min, max) on each axis; equal bounds pin it to min.
			mXY.x = startXMin + (int)(Math.random() * (startXMax - startXMin));
			mXY.y = startYMin + (int)(Math.random() * (startYMax - startYMin));
			
			int endXMin = type.mIsEndXMinRatio ? (int) (type.mEndXMin / 100f * screenWidth) : type.mEndXMin;
			int endXMax = type.mIsEndXMaxRatio ? (int) (type.mEndXMax / 100f * screenWidth) : type.mEndXMax;
			int endYMin = type.mIsEndYMinRatio ? (int) (type.mEndYMin / 100f * screenHeight) : type.mEndYMin;
			int endYMax = type.mIsEndYMaxRatio ? (int) (type.mEndYMax / 100f * screenHeight) : type.mEndYMax;

			mEndXY.x = endXMin + (int)(Math.random() * (endXMax - endXMin));
			mEndXY.y = endYMin + (int)(Math.random() * (endYMax - endYMin));
			
			
		}
		
		public void identify(FlowObjectType type, int x, int y) {
			// Leaves mWidth, mHeight and the cached mWeight unchanged; next() recomputes the
			// weighted deltas whenever the cached weight differs from the type's.
			mType = type;
			
			int speed = type.mMinSpeed + (int)(Math.random() * (type.mMaxSpeed - type.mMinSpeed));
			double angle = (type.mMinAngle + (int)(Math.random() * (type.mMaxAngle - type.mMinAngle))) * ANGLE_FACTOR;
			
			switch (type.mDirection) {
			case THEME_OBJECTTYPE_DIRECTION_UP:
			case THEME_OBJECTTYPE_DIRECTION_DOWN:
				mDeltaX = (int)(speed * Math.sin(angle));
				mDeltaY = (int)(speed * Math.cos(angle));
				
				break;
			case THEME_OBJECTTYPE_DIRECTION_LEFT:
			case THEME_OBJECTTYPE_DIRECTION_RIGHT:
				mDeltaX = (int)(speed * Math.cos(angle));
				mDeltaY = (int)(speed * Math.sin(angle));
				break;
			}
			mWeightedDeltaX = mDeltaX - (int)(mDeltaX *  mType.mWeight);
			mWeightedDeltaY = mDeltaY - (int)(mDeltaY *  mType.mWeight);
			// The caller's point replaces the start point from the ranges, but end bounds are
			// still resolved and drawn below.
			mXY.x = x;
			mXY.y = y;

			int screenWidth = type.mObjectManager.getWidth();
			int screenHeight = type.mObjectManager.getHeight();
			int endXMin = type.mIsEndXMinRatio ? (int) (type.mEndXMin / 100f * screenWidth) : type.mEndXMin;
			int endXMax = type.mIsEndXMaxRatio ? (int) (type.mEndXMax / 100f * screenWidth) : type.mEndXMax;
			int endYMin = type.mIsEndYMinRatio ? (int) (type.mEndYMin / 100f * screenHeight) : type.mEndYMin;
			int endYMax = type.mIsEndYMaxRatio ? (int) (type.mEndYMax / 100f * screenHeight) : type.mEndYMax;

			mEndXY.x = endXMin + (int)(Math.random() * (endXMax - endXMin));
			mEndXY.y = endYMin + (int) (Math.random() * (endYMax - endYMin));
			
		}
		
		@Override
		public void apply() {
		}

		@Override
		public void pause() {
		}

		@Override
		public void resume() {
		}

		@Override
		public void draw(Canvas canvas, Paint paint) {
			((FlowObjectType)mType).draw(canvas, paint, mXY.x, mXY.y);
		}

		@Override
		public void recycle() {
			FlowObjectType.recycle(this);
		}

		@Override
		public void bind(boolean animate) {
			
		}
	}
	
	/**
	 * Create object intervally
	 *
	 */
	private class ObjectCreateRunnable implements Runnable {
		private FlowObjectType mType;
		
		public ObjectCreateRunnable(FlowObjectType type) {
			mType = type;
		}
		
		@Override
		public void run() {
			// Each run produces one item, and it is only added when the outer type has an object
			// manager.
			FlowObjectItem object = (FlowObjectItem)mType.newObjectItem();
			if (null != mObjectManager) {
				mObjectManager.addObject(object, true);
			}
			// Reposts itself while the interval stays positive, so creation continues until
			// pause() removes the pending callback.
			long interval = mType.getCreationInterval();
			if (interval > 0) {
				if (null == mHandler) {
					mHandler = new Handler();
				}
				mHandler.postDelayed(this, interval);
			}
		}
	}
	
	@Override
	public void recycle() {
		super.recycle();
	}
	
	private static void recycle(FlowObjectItem future){
		// Once the pool holds MAX_POOL_SIZE items, further returned items are not kept.
		if (sPool.size() < MAX_POOL_SIZE) {
			sPool.add(future);
		}
	}
	
	/**
	 * Reuses the most recently pooled item when there is one and identifies it for the requesting
	 * type, whatever type used it before.
	 */
	private static FlowObjectItem obtain(FlowObjectType type) {
		FlowObjectItem future;
		if (!sPool.isEmpty()) {
			int index = sPool.size() - 1;
			future = sPool.get(index);
			future.identify(type);
			sPool.remove(future);
		} else {
			future = new FlowObjectItem(type);
			future.identify(type);
		}
		return future;
	}
	
	/**
	 * Empties the pool shared by every instance of this class.
	 */
	public static void clear() {
		if (!sPool.isEmpty()) {
			sPool.clear();
		}
	}
	
	@Override
	public void pause() {
		// Only acts when the resume flag is set, so repeated pause() calls do nothing after the
		// first.
		if (mResume) {
			if (null != mCreateRunnable) {
				if (null == mHandler) {
					mHandler = new Handler();
				}
				// The Handler is created here if needed so there is always one to cancel the
				// pending creation callback on.
				mHandler.removeCallbacks(mCreateRunnable);
			}
			super.pause();
		}
	}
	
	@Override
	public void resume() {
		// Only acts when the type is not already resumed, so the runnable is never posted twice
		// from this method.
		if (!mResume) {
			if (null != mCreateRunnable) {
				if (null == mHandler) {
					mHandler = new Handler();
				}
				// The first item appears one full creation interval after resuming, not
				// immediately.
				mHandler.postDelayed(mCreateRunnable, mCreationInterval);
			}
			super.resume();
		}
	}
}
