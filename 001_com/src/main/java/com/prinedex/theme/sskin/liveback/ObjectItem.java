/*
 * Base for one live object instance. It holds the instance's top-left position, size, owning type
 * and optional actioner, and declares the hooks ObjectManager calls to apply, draw, step, bind,
 * pause, resume and recycle it.
 */
package com.prinedex.theme.sskin.liveback;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.prinedex.theme.sskin.liveback.action.Actioner;

public abstract class ObjectItem {
	protected Point mXY = new Point();
	protected int mWidth;
	protected int mHeight;
	protected ObjectType mType;
	protected Actioner mActioner;
	
	// Hit test against the item's bounding box
	public boolean onTouch(int x, int y) {
		int dx = x - mXY.x;
		int dy = y - mXY.y;
		// The box is half-open: with mXY at (10,20) and width 5, x from 10 to 14 hits and x = 15
		// misses.
		return dx >= 0 && dx < mWidth && dy >= 0 && dy < mHeight;
	}
	
	public abstract void apply();
	public abstract void draw(Canvas canvas, Paint pt);
	public abstract void next();
	public abstract void bind(boolean act);
	
	public abstract void recycle();
	public abstract void pause();
	public abstract void resume();

	Actioner getActioner() {
		return mActioner;
	}
	
}
